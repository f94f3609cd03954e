/*
 * Runs the reset-password screen, where the user enters a user name, the bound phone, an SMS code
 * and a new password. Tapping the code button checks the phone and calls SmsCode.send, which
 * disables that button for 60 seconds. Meanwhile a GetSmsContent observer, registered on the SMS
 * provider in onCreate, fills the code box from an incoming message. The submit button validates
 * the fields in order and posts them with the device UUID. On success, and on any back action, the
 * screen opens LoginByName and finishes; onDestroy unregisters the observer and cancels the timer.
 */
package com.dalrerio.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记登录密码：用户名与绑定的手机号，短信验证码，设置新密码后回到用户名登录
 */
public class ForgetPassword extends Activity implements View.OnClickListener {
    private EditText etUser, etPhone, etVerification, etPwd;
    private Button btnGetCode, btnShowPwd;
    /**
     * Each tap of the show/hide button flips this, and the field's transformation follows it.
     */
    private boolean showPassword;
    /**
     * Null until the first code request, replaced by each later one, and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it fills the code box
     * only while this screen exists.
     */
    GetSmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        etUser = (EditText) findViewById(R.id.edit_user);
        etPhone = (EditText) findViewById(R.id.edit_phone_user);
        etVerification = (EditText) findViewById(R.id.edit_reister_phone_yzm);
        etPwd = (EditText) findViewById(R.id.edit_phone_pwd);
        btnGetCode = (Button) findViewById(R.id.btn_reister_getphone_yzm);
        btnGetCode.setOnClickListener(this);
        btnShowPwd = (Button) findViewById(R.id.btn_reister_show_password);
        btnShowPwd.setOnClickListener(this);
        findViewById(R.id.register_phone).setOnClickListener(this);
        findViewById(R.id.kefu).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The Handler is made on the main thread in onCreate, so onChange runs there and can set
        // the EditText's text directly.
        content = new GetSmsContent(this, new Handler(), etVerification);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reister_getphone_yzm:
                // Passes the untrimmed text, so a stray space makes the length check fail and
                // shows the format message.
                if (SmsCode.checkPhone(this, etPhone.getText().toString())) {
                    getCode();
                }
                break;
            case R.id.btn_reister_show_password:
                showPassword = !showPassword;
                btnShowPwd.setText(showPassword ? "隐藏" : "显示");
                etPwd.setTransformationMethod(showPassword ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                etPwd.setSelection(etPwd.getText().length());
                break;
            case R.id.register_phone:
                // Checks run in order and stop at the first failure, so only one toast shows: user
                // name first, then a non-empty code, then the phone format, then the password
                // rules.
                if (!Util.checkUserName(etUser.getText().toString().trim())) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (etVerification.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                } else if (SmsCode.checkPhone(this, etPhone.getText().toString()) && checkPassword()) {
                    resetPassword();
                }
                break;
            case R.id.kefu:
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01234567890"));
                // The call starts only if CALL_PHONE is already granted; otherwise the tap does
                // nothing, and no permission is requested.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(call);
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true only when every check passes; each failing branch shows its toast and falls
     * through to false. Empty or all-space input is caught first, then any space, then a length
     * outside 6–20 (5 or 21 characters fail), and finally DateUtils.isPassword.
     */
    private boolean checkPassword() {
        String password = etPwd.getText().toString();
        if (password.trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (password.contains(" ")) {
            Toast.makeText(this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(this, "密码长度为6-20字符", Toast.LENGTH_SHORT).show();
        } else if (!DateUtils.isPassword(password)) {
            Toast.makeText(this, "密码大于6位，并仅允许字母及数字组合 且必须含一位以上字母！", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 发送找回密码的验证码，60秒后可重发
     */
    private void getCode() {
        // Keeps the returned countdown so onDestroy can cancel it; "forgetpw" is sent as the
        // code's purpose.
        timer = SmsCode.send(this, btnGetCode, etPhone.getText().toString(), "forgetpw");
    }

    /**
     * 重置登录密码，成功后回到用户名登录
     */
    private void resetPassword() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", etUser.getText().toString().trim());
            json.put("tel", etPhone.getText().toString());
            json.put("password", etPwd.getText().toString());
            json.put("code", etVerification.getText().toString().trim());
            // The device UUID goes along with the reset request alongside the user's fields.
            json.put("dev", DeviceUtil.getDeviceUUID(this));
            HttpUtil.getAsyncHttpClient().post(this, "https://app.shop.example/index.php/User/forgetPwd",
                    new StringEntity(json.toString(), "UTF-8"), "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Toast.makeText(ForgetPassword.this, response.optString("message"), Toast.LENGTH_LONG).show();
                            // optInt falls back to -1, so a missing or non-numeric success field
                            // counts as failure; the server message is shown either way, and only
                            // 0 leaves the screen.
                            if (response.optInt("success", -1) == 0) {
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // On any failure the fields stay filled in, so the user can submit
                            // again.
                            Toast.makeText(ForgetPassword.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            // If a put throws, nothing is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    /** 打开本界面时用户名登录界面已关闭，返回时重新打开 */
    @Override
    public void onBackPressed() {
        // Also reached from the back button and after a successful reset, so every exit from this
        // screen lands on LoginByName.
        startActivity(new Intent(this, LoginByName.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so new messages stop reaching this screen's
        // EditText once it closes.
        getContentResolver().unregisterContentObserver(content);
        // timer stays null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }
}
