/*
 * Runs the screen for changing the payment password, with fields for the current password, the new
 * one and a repeat of the new one. The confirm button validates the input locally in
 * checkInputState. Only if that passes does changePayPwd post the old password, the new password
 * and the session id as JSON and handle the reply asynchronously. Three switches toggle each field
 * between plain and masked text. A shared focus handler hides each field's hint while it has focus
 * and restores it afterwards, using the view's tag as temporary storage.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeChangePayPwd extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

    /**
     * Bound once in initView. They are read on confirm and by the visibility and focus handlers,
     * which pick the field by view id.
     */
    private EditText etCurrentPayPwd,etNewPayPwd,etConfirmPayPwd;
    /**
     * Background layout. A tap on it is routed through onClick to hide the soft keyboard.
     */
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_safe_change_pay_pwd);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        initView();
    }

    /**
     * This activity is the single listener for clicks, checked changes and focus changes on all
     * its views. Each callback dispatches on the view id.
     */
    private void initView() {
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        etCurrentPayPwd = (EditText) findViewById(R.id.et_current_pay_pwd);
        etCurrentPayPwd.setOnFocusChangeListener(this);
        etNewPayPwd = (EditText) findViewById(R.id.et_new_pay_pwd);
        etNewPayPwd.setOnFocusChangeListener(this);
        etConfirmPayPwd = (EditText) findViewById(R.id.et_confirm_new_pay_pwd);
        etConfirmPayPwd.setOnFocusChangeListener(this);
        CompoundButton sb1 = (CompoundButton) findViewById(R.id.sb_1);
        sb1.setOnCheckedChangeListener(this);
        CompoundButton sb2 = (CompoundButton) findViewById(R.id.sb_2);
        sb2.setOnCheckedChangeListener(this);
        CompoundButton sb3 = (CompoundButton) findViewById(R.id.sb_3);
        sb3.setOnCheckedChangeListener(this);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll:
                Util.hideInputBox(v);
                break;
            case R.id.btn_confirm:
                String currentPwd = etCurrentPayPwd.getText().toString();
                String newPwd = etNewPayPwd.getText().toString();
                String confirmPwd = etConfirmPayPwd.getText().toString();
                // No request is sent when validation fails; checkInputState has already shown the
                // reason as a toast.
                if (checkInputState(currentPwd,newPwd,confirmPwd)){
                    changePayPwd(currentPwd,newPwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast. For example,
     * new "abc 123" with confirm "xyz" is rejected for the space before the mismatch is checked.
     * The current password is only checked for being non-empty; the space and format rules apply
     * to the new password alone.
     */
    private boolean checkInputState(String currentPwd, String newPwd, String confirmPwd) {
        boolean result = false;
        // Any one of the three fields being empty rejects the whole input.
        if (currentPwd.equals("") || currentPwd.length() == 0
                || newPwd.equals("") || newPwd.length() == 0
                || confirmPwd.equals("") || confirmPwd.length() == 0){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
        } else {
            if (newPwd.contains(" ")) {
                Toast.makeText(this,"密码不能包含空格",Toast.LENGTH_SHORT).show();
            } else if (!DateUtils.isPassword(newPwd)) {
                Toast.makeText(this,"密码大于6位，并仅允许字母及数字组合！",Toast.LENGTH_SHORT).show();
            } else if (!newPwd.equals(confirmPwd)){
                Toast.makeText(this,"两次输入的密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns as soon as the request is queued. The outcome only arrives later in the handler
     * callbacks, so the caller cannot tell whether the change succeeded.
     */
    private void changePayPwd(String currentPwd, String newPwd) {
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pay_password",newPwd);
            jsonObject.put("session_id", DeviceUtil.getSessionId());
            jsonObject.put("old_password",currentPwd);
            // The body is encoded as UTF-8. The JSON content type is passed separately to post.
            HttpEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
            String url = "https://api.shop.example/index.php/User/setPayPWD";
            client.post(this,url,entity,"application/json",new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Any other status reaching onSuccess, e.g. 204, takes the else branch, which
                    // appends the code to the toast.
                    if (statusCode == 200){
                        // optInt returns 0 when the key is missing or not numeric, so a reply
                        // without "success" also takes the success branch.
                        int success = response.optInt("success");
                        String message = response.optString("message");
                        if (message == null) message = "";
                        // Here 0 means the change was accepted. The server's message is shown and
                        // finish closes the screen.
                        if (success == 0){
                            Toast.makeText(PersonSafeChangePayPwd.this,message,Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PersonSafeChangePayPwd.this,"密码修改失败 " + message,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PersonSafeChangePayPwd.this,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒" + statusCode,Toast.LENGTH_SHORT).show();
                    }
                }

                // Network and HTTP errors end here and only reach the superclass handler; nothing
                // is shown to the user.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each switch controls one field. Checked shows the plain text, unchecked masks it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.sb_1:
                if (isChecked) {
                    etCurrentPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor to the end of the text after the display mode changes, so
                    // typing continues at the end.
                    etCurrentPayPwd.setSelection(etCurrentPayPwd.getText().toString().length());
                } else {
                    etCurrentPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etCurrentPayPwd.setSelection(etCurrentPayPwd.getText().toString().length());
                }
                break;
            case R.id.sb_2:
                if (isChecked) {
                    etNewPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPayPwd.setSelection(etNewPayPwd.getText().toString().length());
                } else {
                    etNewPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPayPwd.setSelection(etNewPayPwd.getText().toString().length());
                }
                break;
            case R.id.sb_3:
                if (isChecked) {
                    etConfirmPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etConfirmPayPwd.setSelection(etConfirmPayPwd.getText().toString().length());
                } else {
                    etConfirmPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etConfirmPayPwd.setSelection(etConfirmPayPwd.getText().toString().length());
                }
                break;
        }
    }

    /**
     * On gaining focus, the current hint is saved into the view's tag and then cleared. On losing
     * focus, it is read back from the tag. The restore therefore depends on an earlier focus gain
     * having filled the tag.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String hintAccount;
        switch (v.getId()){
            case R.id.et_current_pay_pwd:
                if (hasFocus){
                    hintAccount = etCurrentPayPwd.getHint().toString();
                    etCurrentPayPwd.setTag(hintAccount);
                    etCurrentPayPwd.setHint("");
                } else {
                    hintAccount = etCurrentPayPwd.getTag().toString();
                    etCurrentPayPwd.setHint(hintAccount);
                }
                break;
            case R.id.et_new_pay_pwd:
                if (hasFocus){
                    hintAccount = etNewPayPwd.getHint().toString();
                    etNewPayPwd.setTag(hintAccount);
                    etNewPayPwd.setHint("");
                } else {
                    hintAccount = etNewPayPwd.getTag().toString();
                    etNewPayPwd.setHint(hintAccount);
                }
                break;
            case R.id.et_confirm_new_pay_pwd:
                if (hasFocus){
                    hintAccount = etConfirmPayPwd.getHint().toString();
                    etConfirmPayPwd.setTag(hintAccount);
                    etConfirmPayPwd.setHint("");
                } else {
                    hintAccount = etConfirmPayPwd.getTag().toString();
                    etConfirmPayPwd.setHint(hintAccount);
                }
                break;
        }
    }
}
