/*
 * Completes a login that needs a code sent to the account's bound phone. onCreate reads the user
 * name, an optional password and the phone from the Intent extras and shows the phone masked. The
 * code button sends a "login" code to that phone. The login button re-runs DeviceUtil.login with
 * the code, using the password form only when a password was passed. Success opens MainTabActivity
 * and finishes; failure shows a message and leaves the screen open. This screen does not watch
 * incoming SMS, so the code is typed by hand.
 */
package com.dalrerio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;

/**
 * 新设备登录验证：向账号绑定的手机发送验证码，带上验证码重新登录
 */
public class LoginVerify extends BaseActivity implements View.OnClickListener {
    private String userName;
    private String password;
    /**
     * Comes from the caller and is not run through SmsCode.checkPhone here.
     */
    private String tel;
    private EditText etVerification;
    private TextView tvVerification;
    private ProgressDialog loginProgress;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_verify);
        Intent intent = getIntent();
        userName = intent.getStringExtra(DeviceUtil.USER_NAME);
        password = intent.getStringExtra(DeviceUtil.PWD);
        tel = intent.getStringExtra(DeviceUtil.TEL);

        TextView tvTel = (TextView) findViewById(R.id.tv_tel);
        // Masks only 11-character values: "13800001234" shows as "138****1234"; any other value,
        // including null, leaves the view's text unchanged.
        if (tel != null && tel.length() == 11) {
            tvTel.setText(tel.substring(0, 3) + "****" + tel.substring(7));
        }
        etVerification = (EditText) findViewById(R.id.et_verification);
        tvVerification = (TextView) findViewById(R.id.tv_verification);
        tvVerification.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification:
                // Sends to the stored tel with no format check.
                getCode();
                break;
            case R.id.btn_login:
                // login checks for an empty code itself before sending anything.
                login();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 向绑定的手机发送登录验证码，60秒后可重发
     */
    private void getCode() {
        timer = SmsCode.send(this, tvVerification, tel, "login");
    }

    /**
     * 带上验证码重新登录：有密码时用户名+密码+验证码，否则用户名+验证码
     */
    private void login() {
        String code = etVerification.getText().toString().trim();
        if (code.length() == 0) {
            Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after the code check passes; both callbacks dismiss it.
        loginProgress = ProgressDialog.show(this, null, "正在登陆。。。");
        DeviceUtil.UserLoginInterface callback = new DeviceUtil.UserLoginInterface() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                loginProgress.dismiss();
                startActivity(new Intent(LoginVerify.this, MainTabActivity.class));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                loginProgress.dismiss();
                Toast.makeText(LoginVerify.this, msg.length() == 0 ? "登录失败,请重新登录" : msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A null password means the caller passed no PWD extra, so the overload without a password
        // is used.
        if (password != null) {
            DeviceUtil.login(this, userName, password, code, false, callback);
        } else {
            DeviceUtil.login(this, userName, code, false, callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if no code was requested; cancelling stops ticks on a screen that is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
