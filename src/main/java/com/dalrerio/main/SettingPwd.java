/*
 * Screen for setting a payment password: the user types it twice, can switch each field between
 * masked and plain text, and taps confirm to validate and send it. onClick runs checkPassword
 * first and calls checkSamePwd only if that passes, because && short-circuits, so one tap shows at
 * most one error toast. setPayPwd then posts the password and the session id from DeviceUtil as a
 * JSON body, and the reply's success field decides whether the screen closes. The two EditText
 * fields are shared by every handler and are set only once initView has run from onCreate.
 */
package com.dalrerio.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPwd extends Activity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener{

    /**
     * Password field and its confirmation, bound in initView and read by the validators, the
     * visibility switches and the focus handler.
     */
    private EditText etPayPwd;
    private EditText etConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_setting_pwd);
        initView();
    }

    private void initView() {
        etPayPwd = (EditText) findViewById(R.id.et_pay_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pay_pwd);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        CompoundButton sb1 = (CompoundButton) findViewById(R.id.sb_1);
        // sb_1 drives the password field and sb_2 the confirmation field; onCheckedChanged tells
        // them apart by view id.
        sb1.setOnCheckedChangeListener(this);
        CompoundButton sb2 = (CompoundButton) findViewById(R.id.sb_2);
        sb2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Only the first field is checked for content; the confirmation is only compared
                // with it, so it meets the same rules through equality.
                String password = etPayPwd.getText().toString();
                if (checkPassword(password) && checkSamePwd()){
                    setPayPwd(password);
                }
                break;
        }
    }

    /**
     * Returns true only for a non-blank string with no spaces, 6 to 20 characters long, that
     * DateUtils.isPassword accepts; each failure shows one toast for the first rule broken. For
     * example "abc 123" fails on the space before its length is checked, and "abc12" (5
     * characters) fails on length.
     */
    private boolean checkPassword(String password) {
        boolean valid = false;
        // Empty or whitespace-only input, such as three spaces, falls to the else branch and gets
        // the "please enter a password" toast rather than the no-spaces one.
        if (password != null && !"".equals(password) && !"".equals(password.trim())) {
            if (password.contains(" ")) {
                Toast.makeText(SettingPwd.this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
            }else if (password.length() < 6 || password.length() > 20) {
                Toast.makeText(SettingPwd.this, "密码长度为6-20字符", Toast.LENGTH_SHORT).show();
            }else if (!DateUtils.isPassword(password)) {
                Toast.makeText(SettingPwd.this, "密码大于6位，并仅允许字母及数字组合！", Toast.LENGTH_SHORT).show();
            }else {
                valid = true;
            }
        } else {
            Toast.makeText(SettingPwd.this, "请输入密码", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Compares the two fields' current text exactly, so case and whitespace count. onClick reaches
     * this only after checkPassword passed, so the pair is never empty here.
     */
    private boolean checkSamePwd() {
        boolean same = false;
        if (etConfirmPwd.getText().toString().equals(etPayPwd.getText().toString())){
            same = true;
        }else {
            Toast.makeText(this, "输入密码不相同，请检查密码", Toast.LENGTH_SHORT).show();
        }
        return same;
    }

    /**
     * Sends a UTF-8 JSON entity holding pay_password and session_id. The response callbacks run
     * later, so this returns before the result is known.
     */
    public void setPayPwd(String password){
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("pay_password", password);
            json.put("session_id", DeviceUtil.getSessionId());
            HttpEntity httpEntity = new StringEntity(json.toString(),"UTF-8");
            client.post(this, "https://app.shop.example/index.php/User/setPayPWD", httpEntity, "application/json",new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("SettingPwd",response+"");
                    if(statusCode==200){
                        // A success value of 0 counts as success, and so does a missing field,
                        // since optInt reads it as 0; any other number is a failure. The server
                        // message is shown in both cases and gets a "password change failed"
                        // prefix on failure.
                        boolean success = response.optInt("success") == 0;
                        String message = response.optString("message");
                        if(message==null){
                            message="";
                        }
                        if(success){
                            Toast.makeText(SettingPwd.this, message, Toast.LENGTH_LONG).show();
                            // The screen closes only on success, so after a failure the typed
                            // values stay in place for another try.
                            finish();
                        }else{
                            Toast.makeText(SettingPwd.this, "密码修改失败"+message, Toast.LENGTH_LONG).show();
                        }

                    }else{
                        // A status other than 200 that still reaches onSuccess shows a generic
                        // server-error toast with the code appended.
                        Toast.makeText(SettingPwd.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒"+statusCode, Toast.LENGTH_LONG).show();
                    }

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.sb_1:
                if (isChecked){
                    etPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPayPwd.setSelection(etPayPwd.getText().toString().length());
                }else {
                    etPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPayPwd.setSelection(etPayPwd.getText().toString().length());
                }
                break;
            case R.id.sb_2:
                if (isChecked){
                    etConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etConfirmPwd.setSelection(etConfirmPwd.getText().toString().length());
                }else {
                    etConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etConfirmPwd.setSelection(etConfirmPwd.getText().toString().length());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.et_pay_pwd:
                if (hasFocus){
                    String hintAccount = etPayPwd.getHint().toString();
                    etPayPwd.setTag(hintAccount);
                    etPayPwd.setHint("");
                }else{
                    String hintAccount = etPayPwd.getTag().toString();
                    etPayPwd.setHint(hintAccount);
                }
                break;
            case R.id.et_confirm_pay_pwd:
                if (hasFocus){
                    String hintAccount = etConfirmPwd.getHint().toString();
                    etConfirmPwd.setTag(hintAccount);
                    etConfirmPwd.setHint("");
                }else{
                    String hintAccount = etConfirmPwd.getTag().toString();
                    etConfirmPwd.setHint(hintAccount);
                }
                break;
        }
    }
}
