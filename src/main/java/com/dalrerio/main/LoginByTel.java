/*
 * Signs a user in with a phone number and an SMS code. The code button checks the number and calls
 * SmsCode.send with the "login" action, while a GetSmsContent observer fills the code box from an
 * incoming message. The login button requires a non-empty code and a valid number, then calls
 * DeviceUtil.login behind a progress dialog. On success it opens MainTabActivity and finishes; on
 * failure it shows the server message or a default one. onDestroy unregisters the observer and
 * cancels the countdown.
 */
package com.dalrerio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
 * 手机号登录：向手机发送验证码，用手机号和验证码登录
 */
public class LoginByTel extends BaseActivity implements View.OnClickListener {
    private EditText etTel;
    private EditText etVerification;
    private TextView tvVerification;
    private ProgressDialog loginProgress;
    /**
     * Null until the first code request; cancelled in onDestroy if set.
     */
    private CountDownTimer timer;
    GetSmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_tel);
        etTel = (EditText) findViewById(R.id.et_tel);
        etVerification = (EditText) findViewById(R.id.et_verification);
        tvVerification = (TextView) findViewById(R.id.tv_verification);
        tvVerification.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        // The Handler is made on the main thread, so the observer's updates to the code box run
        // there.
        content = new GetSmsContent(this, new Handler(), etVerification);
        // Registered with notifyForDescendants set to true, so inbox inserts are seen;
        // unregistered in onDestroy.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification:
                // Trimmed here, so surrounding spaces do not fail the 11-digit check.
                if (SmsCode.checkPhone(this, etTel.getText().toString().trim())) {
                    getCode();
                }
                break;
            case R.id.btn_login:
                // The code is checked before the phone, so an empty code shows its toast without a
                // phone check.
                if (etVerification.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                } else if (SmsCode.checkPhone(this, etTel.getText().toString().trim())) {
                    login();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 发送登录验证码，60秒后可重发
     */
    private void getCode() {
        timer = SmsCode.send(this, tvVerification, etTel.getText().toString().trim(), "login");
    }

    private void login() {
        // Shown before the request; each callback dismisses it, so both paths need their dismiss
        // call.
        loginProgress = ProgressDialog.show(this, null, "正在登陆。。。");
        DeviceUtil.login(this, etTel.getText().toString().trim(), etVerification.getText().toString().trim(), false,
                new DeviceUtil.UserLoginInterface() {
                    @Override
                    public void onSuccess(int code, JSONObject response) {
                        loginProgress.dismiss();
                        startActivity(new Intent(LoginByTel.this, MainTabActivity.class));
                        // Finishing removes the login screen, so back from the main tabs does not
                        // return here.
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        loginProgress.dismiss();
                        // An empty message is replaced by the default text.
                        Toast.makeText(LoginByTel.this, msg.length() == 0 ? "登录失败,请重新登录" : msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the timer is null if no code was requested.
        getContentResolver().unregisterContentObserver(content);
        if (timer != null) {
            timer.cancel();
        }
    }
}
