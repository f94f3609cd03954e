/*
 * Screen for changing the login password. Each of the three password fields has a switch that
 * toggles it between masked and plain text, and a focus listener that hides the field's hint while
 * it has focus and restores it afterwards. Confirm copies the three inputs into fields,
 * checkInputState validates them, and changeUserPwd posts the old and new password with the stored
 * session id. On success the stored session is cleared, the user is logged out, the name-login
 * screen is opened and every activity in the shared list plus this one is finished.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.main.LoginByName;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//修改登陆密码
public class PersonSafeChangeUserPwd extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    private CompoundButton cb1;
    private CompoundButton cb2;
    private CompoundButton cb3;
    private LinearLayout llBack;
    private LinearLayout llChange;
    private EditText etCurrentUserPwd;
    private EditText etNewUserPwd;
    private EditText etNewUserPwdAgain;
    private Button btnConfirm;
    String currentUserPwd;
    String newUserPwd;
    String newUserPwdAgain;
    /**
     * Shared list of open screens; this activity never adds itself to it, so it calls finish() on
     * itself after closing the list.
     */
    private List<Activity> activities = ApplicationConfig.getActivities();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_safe_change_user_pwd);
        init();
    }

    private void init() {
        cb1 = (CompoundButton) findViewById(R.id.sb_1);
        cb1.setOnCheckedChangeListener(this);
        cb2 = (CompoundButton) findViewById(R.id.sb_2);
        cb2.setOnCheckedChangeListener(this);
        cb3 = (CompoundButton) findViewById(R.id.sb_3);
        cb3.setOnCheckedChangeListener(this);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llChange=(LinearLayout)findViewById(R.id.ll_change);
        // Tapping the outer container hides the soft keyboard; HIDE_NOT_ALWAYS leaves it open if
        // the user opened it explicitly.
        llChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        etCurrentUserPwd = (EditText) findViewById(R.id.et_current_user_pwd);
        etCurrentUserPwd.setOnFocusChangeListener(this);
        etNewUserPwd = (EditText) findViewById(R.id.et_new_user_pwd);
        etNewUserPwd.setOnFocusChangeListener(this);
        etNewUserPwdAgain = (EditText) findViewById(R.id.et_new_user_pwd_again);
        etNewUserPwdAgain.setOnFocusChangeListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three inputs are copied into fields first because checkInputState and
                // changeUserPwd read the fields, not the views.
                currentUserPwd = etCurrentUserPwd.getText().toString();
                newUserPwd = etNewUserPwd.getText().toString();
                newUserPwdAgain = etNewUserPwdAgain.getText().toString();
                if (checkInputState()) {
                    changeUserPwd();
                }
            }
        });
    }
    //检查输入状态
    private boolean checkInputState() {
        // Checks run in order: any empty field stops with the empty-password toast before the two
        // new entries are compared. Example: "abc" and "abd" give the mismatch toast. The current
        // password is not compared with the new one here; the server judges it.
        boolean result = false;
        if (currentUserPwd.equals("") || currentUserPwd.length() == 0 ||
                newUserPwd.equals("") || newUserPwd.length() == 0 ||
                newUserPwdAgain.equals("") || newUserPwdAgain.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!newUserPwd.equals(newUserPwdAgain)) {
            Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
    //修改登录密码
    private void changeUserPwd() {
        String url_pw="https://app.shop-server.example/index.php/User/pwd";
        final AsyncHttpClient client=HttpUtil.getAsyncHttpClient();
        // The session id is read from the private "db" preferences under "session_id", defaulting
        // to an empty string when none is stored.
        SharedPreferences sharedPreferences= getSharedPreferences("db", Activity.MODE_PRIVATE);
        String sessionId=sharedPreferences.getString("session_id","");
        JSONObject json=new JSONObject();
        try {
            json.put("session_id",sessionId);
            json.put("old_password",currentUserPwd);
            json.put("new_password",newUserPwd);
            try {
                HttpEntity httpEntity=new StringEntity(json.toString(), "UTF-8");
                try{
                    client.post(PersonSafeChangeUserPwd.this, url_pw, httpEntity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The "success" string is parsed as an int: 0 means changed, -1 means
                            // the login timed out, and any other value is reported as a wrong
                            // original password.
                            if (statusCode==200){
                                String code;
                                try {
                                    code=response.getString("success");
                                    if (Integer.parseInt(code)==0){
                                        Toast.makeText(PersonSafeChangeUserPwd.this, "更改密码成功！", Toast.LENGTH_SHORT).show();
                                        //清除登录状态,session_id,lifetime置为空
                                        SharedPreferences mySharedPreferences = PersonSafeChangeUserPwd.this.getSharedPreferences(
                                                "db", Activity.MODE_PRIVATE);
                                        // Clears both stored session values so the app no longer
                                        // counts as logged in; apply() writes to disk in the
                                        // background without blocking this callback.
                                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                                        editor.putString("session_id","");
                                        editor.putString("life-time","");
                                        editor.apply();
                                        //用户注销
                                        DeviceUtil.loginOut(PersonSafeChangeUserPwd.this);
                                        //回到登陆界面
                                        Intent intent=new Intent(PersonSafeChangeUserPwd.this, LoginByName.class);
                                        startActivity(intent);
                                        // Finishes every registered screen so back navigation
                                        // cannot return to pages of the old session; the login
                                        // screen was started first and stays in front.
                                        for (int i=0;i<activities.size();i++){
                                            activities.get(i).finish();
                                        }
                                        finish();
                                    } else if (Integer.parseInt(code)==-1){
                                        Toast.makeText(PersonSafeChangeUserPwd.this, "登录超时！", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(PersonSafeChangeUserPwd.this, "原始密码不正确。", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else {
                                Toast.makeText(PersonSafeChangeUserPwd.this,"服务器MM和程序员GG私奔去了，小店感觉萌萌哒"+statusCode, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A failed request only calls the base handler; the user gets no
                            // message.
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }catch (Exception e){
                }
            }catch (UnsupportedCharsetException e){
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //切换密码显示
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch maps to one field by view id. Checked shows the text through
        // HideReturnsTransformationMethod, unchecked masks it through
        // PasswordTransformationMethod, and setSelection puts the cursor back at the end of the
        // text after the switch.
        switch (compoundButton.getId()) {
            case R.id.sb_1:
                if (isChecked) {
                    //显示密码
                    etCurrentUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etCurrentUserPwd.setSelection(etCurrentUserPwd.getText().toString().length());
                } else {
                    //隐藏密码
                    etCurrentUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etCurrentUserPwd.setSelection(etCurrentUserPwd.getText().toString().length());
                }
                break;
            case R.id.sb_2:
                if (isChecked) {
                    //显示密码
                    etNewUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewUserPwd.setSelection(etNewUserPwd.getText().toString().length());
                } else {
                    //隐藏密码
                    etNewUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewUserPwd.setSelection(etNewUserPwd.getText().toString().length());
                }
                break;
            case R.id.sb_3:
                if (isChecked) {
                    //显示密码
                    etNewUserPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewUserPwdAgain.setSelection(etNewUserPwdAgain.getText().toString().length());
                } else {
                    //隐藏密码
                    etNewUserPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewUserPwdAgain.setSelection(etNewUserPwdAgain.getText().toString().length());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the field's hint is stored in its view tag and cleared; on losing focus
        // the hint is read back from the tag. The restore step relies on the field having gained
        // focus first, since only that branch sets the tag.
        String hintAccount;//记录输入框获焦点前原始的提示符
        switch (v.getId()) {
            case R.id.et_current_user_pwd:
                if(hasFocus){
                    //获焦点改变输入框提示文字
                    hintAccount = etCurrentUserPwd.getHint().toString();
                    etCurrentUserPwd.setTag(hintAccount);
                    etCurrentUserPwd.setHint("");
                }else {
                    //失去焦点改变输入框提示文字
                    hintAccount = etCurrentUserPwd.getTag().toString();
                    etCurrentUserPwd.setHint(hintAccount);
                }
                break;
            case R.id.et_new_user_pwd:
                if(hasFocus){
                    //获焦点改变输入框提示文字
                    hintAccount = etNewUserPwd.getHint().toString();
                    etNewUserPwd.setTag(hintAccount);
                    etNewUserPwd.setHint("");
                }else {
                    //失去焦点改变输入框提示文字
                    hintAccount = etNewUserPwd.getTag().toString();
                    etNewUserPwd.setHint(hintAccount);
                }
                break;
            case R.id.et_new_user_pwd_again:
                if(hasFocus){
                    hintAccount = etNewUserPwdAgain.getHint().toString();
                    etNewUserPwdAgain.setTag(hintAccount);
                    etNewUserPwdAgain.setHint("");
                }else {
                    hintAccount=etNewUserPwdAgain.getTag().toString();
                    etNewUserPwdAgain.setHint(hintAccount);
                }
                break;
        }
    }
}
