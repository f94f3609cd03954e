/*
 * Alternative first step of changing the bound phone number, verifying identity by name and ID
 * number instead of the old phone. After local checks, "next" opens PersonSafeChangeTelStep2 with
 * type 2 and both values. The activity joins the shared ApplicationConfig activity list on create
 * and leaves it on destroy. Focus handling hides each field's hint while it has focus, using the
 * view tag. Tapping the background hides the keyboard.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ApplicationConfig;

import com.dalrerio.R;

import java.util.List;

public class PersonSafeChangeTelStep1 extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText etUserName,etIDNum;
    private LinearLayout llBack,ll;
    /**
     * Shared list of open activities from ApplicationConfig.
     */
    private List<Activity> activities = ApplicationConfig.getActivities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        setContentView(R.layout.person_safe_change_tel_step1);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserName.setOnFocusChangeListener(this);
        etIDNum = (EditText) findViewById(R.id.et_id_num);
        etIDNum.setOnFocusChangeListener(this);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        Button btnNextStep = (Button) findViewById(R.id.btn_next_step_change_tel);
        btnNextStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll:
                InputMethodManager inputSystemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped view's window token to close the soft keyboard; flags 0 means no
                // special hide conditions.
                inputSystemService.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_next_step_change_tel:
                if (checkInputState()){
                    Intent intent = new Intent(this,PersonSafeChangeTelStep2.class);
                    // Type 2 tells Step2 the user verified by name and ID rather than by phone.
                    intent.putExtra("type",2);
                    intent.putExtra("name",etUserName.getText().toString());
                    intent.putExtra("id",etIDNum.getText().toString());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: name non-empty, ID non-empty, then ID exactly 18 characters. For
     * example, a 17-character ID shows the ID error toast. The characters of the ID are not
     * checked.
     */
    private boolean checkInputState() {
        boolean result = false;
        if (etUserName.getText().length() == 0 || etUserName.equals("")){
            Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
        } else if (etIDNum.getText().length() == 0 || etIDNum.equals("")) {
            Toast.makeText(this,"身份证号不能为空",Toast.LENGTH_SHORT).show();
        } else if (etIDNum.getText().length() != 18){
            Toast.makeText(this,"身份证号错误",Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the shared list when destroyed.
        activities.remove(this);
    }

    /**
     * Same save-and-restore of the hint as on the other screens. Gaining focus stores the hint in
     * the tag and clears it; losing focus restores it from the tag.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String hintAccount;
        switch (v.getId()){
            case R.id.et_user_name:
                if (hasFocus){
                    hintAccount = etUserName.getHint().toString();
                    etUserName.setTag(hintAccount);
                    etUserName.setHint("");
                } else {
                    hintAccount = etUserName.getTag().toString();
                    etUserName.setHint(hintAccount);
                }
                break;
            case R.id.et_id_num:
                if (hasFocus){
                    hintAccount = etIDNum.getHint().toString();
                    etIDNum.setTag(hintAccount);
                    etIDNum.setHint("");
                } else {
                    hintAccount = etIDNum.getTag().toString();
                    etIDNum.setHint(hintAccount);
                }
                break;
        }
    }
}
