/*
 * Runs a phone-number registration screen: the user enters a phone number, an SMS code and a
 * password, accepts the agreement, and the data is posted to a server as JSON. Requesting a code
 * starts a 60-second countdown on a background thread, which posts each tick to a main-thread
 * handler that relabels the code button and re-enables it at zero. Registering checks the code,
 * phone and password in that order, shows a progress dialog, and on success stores the session and
 * opens the main tabs. An SMS content observer lives from onCreate to onDestroy.
 */
package com.dalrerio.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.info.UserInfo;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.CommonWebView;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户注册界面
 */

public class RecommendUserRegister extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout llBack;
    private LinearLayout llRegister;
    private EditText etPhoneNum;
    private EditText etVerification;
    private EditText etRegisterPwd;
    private View line1;
    private View line2;
    private View line3;
    /**
     * Seconds the code button stays locked after a request; index starts from this value and
     * counts down to zero.
     */
    private static final int WAIT_TIME = 60;
    /**
     * Remaining countdown seconds. The ticker thread and the network failure callback write it,
     * and the main thread reads it, hence volatile.
     */
    private volatile int index;
    private Button btnRegister;
    private TextView tvGetVerification;
    private ProgressDialog dialog;
    private TextView tvUserAgreement;
    protected Context mContext;
    private CheckBox cbUserAgreement;

    /**
     * Built with this activity, a main-thread Handler and the code field; it is kept in a field so
     * onDestroy can unregister the same instance.
     */
    GetSmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_user_register);
        init();

        content = new GetSmsContent(this, new Handler(), etVerification);
        // Passing true also reports changes under descendant URIs of the SMS provider, not only
        // the root URI itself.
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    private void init() {
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        tvUserAgreement.setOnClickListener(this);
        llRegister = (LinearLayout) findViewById(R.id.ll_register);
        llRegister.setOnClickListener(this);
        cbUserAgreement = (CheckBox) findViewById(R.id.cb_user_agreement);
        etPhoneNum = (EditText) findViewById(R.id.et_tel_number);
        etPhoneNum.setOnFocusChangeListener(this);
        etVerification = (EditText) findViewById(R.id.et_verification);
        etVerification.setOnFocusChangeListener(this);
        etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
        etRegisterPwd.setOnFocusChangeListener(this);
        tvGetVerification = (TextView) findViewById(R.id.btn_verification);
        tvGetVerification.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        // The register button is red and enabled only while the agreement box is checked;
        // unchecking greys and disables it. Its state before the first change comes from the
        // layout.
        cbUserAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnRegister.setBackgroundColor(0xFFFC5151);
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setBackgroundColor(0xffb6b6b6);
                    btnRegister.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification:
                // A code is requested only for a phone number that passes checkPhone, and the
                // countdown starts at once, without waiting for the server reply.
                if (checkPhone()) {
                    getCode("https://app.shop.example/index.php/Sms/Verification");
                    setVerificationState();
                }
                break;
            case R.id.ll_register:
                Util.hideInputBox(v);
                break;
            // Opens CommonWebView with the userAgreement extra set to 1.
            case R.id.tv_user_agreement:
                Intent intent = new Intent(this, CommonWebView.class);
                intent.putExtra("userAgreement", 1);
                startActivity(intent);
                break;
            case R.id.btn_register:

                // A blank or whitespace-only code is rejected first, so in that case the phone and
                // password checks do not run and only this toast shows.
                if (etVerification.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_LONG).show();
                    break;
                }
                if (checkPhone() && checkPassword()) {
                    // The progress dialog is kept in a field so every response path and onDestroy
                    // can dismiss it.
                    dialog = new ProgressDialog(this);
                    dialog.show();
                    dialog.setCancelable(true);
                    register("https://api.shop.example:1061/api/user.login");
                }
                break;
        }
    }

    /**
     * Locks the code button and starts a ticker thread. Each second index drops by one and a
     * message carrying the new value goes to handler; starting from 60 that makes 60 messages, the
     * last with arg1 equal to 0. The loop ends only when index is exactly 0; if the failure
     * callback sets index to 10 meanwhile, counting goes on from 10.
     */
    private void setVerificationState() {
        index = WAIT_TIME;
        tvGetVerification.setBackgroundResource(R.drawable.btn_register_pre);
        tvGetVerification.setClickable(false);
        tvGetVerification.setTextColor(0xffffb6b6);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (index != 0) {
                    try {
                        Thread.sleep(1000);
                        index--;
                        Message message = new Message();
                        message.arg1 = index;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Runs on the main thread that created the activity. A non-zero arg1 shows the remaining
     * seconds, read from index rather than from arg1; an arg1 of 0 restores the label, white text,
     * normal background and clickability.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != 0) {
                tvGetVerification.setText(index + "秒后重发");
            } else {
                tvGetVerification.setText("获取验证码");
                tvGetVerification.setTextColor(Color.WHITE);
                tvGetVerification.setBackgroundResource(R.drawable.btn_register);
                tvGetVerification.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 检查手机号码的输入
     */
    private Boolean checkPhone() {
        // Blank input asks for a number; otherwise only length and first character are checked:
        // exactly 11 characters starting with "1". So "1" followed by ten more characters passes,
        // while a 10- or 12-character entry fails.
        String phone = etPhoneNum.getText().toString();
        if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (phone.length() != 11 || !phone.startsWith("1")
                ) {
            Toast.makeText(getApplicationContext(), "手机号码格式不对",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查密码的输入
     */
    private boolean checkPassword() {
        // Checks run in this order and stop at the first failure, each with its own toast: blank,
        // any space, length outside 6 to 20, equal to the phone text, then DateUtils.isPassword.
        // For example "ab 1" is rejected for its space before its length of 4 is ever checked.
        String password = etRegisterPwd.getText().toString();

        if (password == null || "".equals(password)
                || "".equals(password.trim())) {
            Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            return false;

        } else if (password.contains(" ")) {
            Toast.makeText(getApplicationContext(), "密码不能包含空格", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(getApplicationContext(), "密码长度为6-20字符", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etPhoneNum.getText().toString().equals(password.trim())) {
            Toast.makeText(getApplicationContext(), "密码不能跟账号一致,请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!DateUtils.isPassword(password)) {
            Toast.makeText(getApplicationContext(), "密码大于6位，并仅允许字母及数字组合 且必须含一位以上字母！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 获取验证码
     */
    public void getCode(String url) {
        // Posts the phone and the fixed action "reg" as a UTF-8 JSON body through the client from
        // HttpUtil; the reply only drives toasts.
        String phone = etPhoneNum.getText().toString();
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("action", "reg");
            try {
                HttpEntity entity = new StringEntity(json.toString(), "UTF-8");
                client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // On HTTP 200 the server's message is shown, except that when it equals
                        // the SMS gateway error text the reason field is shown in its place.
                        if (statusCode == 200) {
                            String message = response.optString("message");
                            if (message.equals("短信网关错误.")) {
                                message = response.optString("reason");
                            }
                            Toast.makeText(RecommendUserRegister.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RecommendUserRegister.this,
                                    "服务器MM和程序员GG私奔去了，万家感觉萌萌哒", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(RecommendUserRegister.this,
                                "请检查网络状态", Toast.LENGTH_SHORT).show();
                        // A failed request sets the countdown to 10, so the code button becomes
                        // clickable again about 10 seconds later rather than after the full 60.
                        index = 10;
                    }
                });
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户注册
     */
    public void register(String url) {
        // Sends tel, password, the device id from DeviceUtil and the code as JSON. Every outcome
        // dismisses the progress dialog: both callbacks do it first, and the two exception
        // branches do it when the request is never sent.
        String phone = etPhoneNum.getText().toString();
        String password = etRegisterPwd.getText().toString();
        String yzm = etVerification.getText().toString();
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("tel", phone);
            json.put("password", password);
            json.put("dev", DeviceUtil.getDeviceUUID(this));
            json.put("code", yzm);
            try {
                HttpEntity entity = new StringEntity(json.toString(), "UTF-8");
                client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only an HTTP 200 carrying a non-empty JSON object is parsed; anything
                        // else shows a generic retry toast.
                        if (statusCode == 200 && response != null
                                && response.length() > 0) {
                            int success;
                            String message;
                            try {
                                // getInt and getString throw when a key is missing or cannot be
                                // converted, which lands in the catch below with a toast. A
                                // success code other than 0, -8, -5 or -7 matches no case, so
                                // nothing is shown beyond the dismissed dialog.
                                success = response.getInt("success");
                                message = response.getString("message");
                                switch (success) {
                                    case 0:
                                        // Code 0 means registered: the session id and lifetime are
                                        // saved through DeviceUtil, a logged-in UserInfo with the
                                        // phone as both tel and account is installed, and this
                                        // screen is replaced by the main tabs. A missing life-time
                                        // key yields 0 from optLong.
                                        String session_id = response.getString("session_id");
                                        Long life_time = response.optLong("life-time");
                                        /** 保存用户的session_id */
                                        DeviceUtil.setSessionId(session_id, RecommendUserRegister.this);
                                        DeviceUtil.setLifeTime(life_time, RecommendUserRegister.this);
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setIsLoginSuccess(true);
                                        userInfo.setSessionId(session_id);
                                        userInfo.setLifeTime(life_time);
                                        userInfo.setHasTel(true);
                                        userInfo.setTel(phone);
                                        userInfo.setUserAccount(phone);
                                        DeviceUtil.setUserInfo(userInfo);
                                        Toast.makeText(RecommendUserRegister.this, "注册成功，请记住用户名与密码", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(RecommendUserRegister.this, MainTabActivity.class);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case -8:  //<!-- 手机号码已存在 -->
                                        // The phone is already bound. The positive button closes
                                        // the dialog and places the support call only if
                                        // CALL_PHONE is already granted; without that permission
                                        // it just closes.
                                        new AlertDialog.Builder(RecommendUserRegister.this)
                                                .setTitle("提示")
                                                .setMessage("该手机已经绑定过账号，请联系客服解绑。")
                                                .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (null != dialog)
                                                            dialog.dismiss();
                                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01234567890"));
                                                        if (ActivityCompat.checkSelfPermission(RecommendUserRegister.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                                            startActivity(intent);
                                                        }

                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (null != dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }).create().show();
                                        break;
                                    // The server reports that the login name is taken.
                                    case -5:  //<!-- 同名用户已存在,请更换登录名 -->
                                        Toast.makeText(RecommendUserRegister.this, "同名用户已存在,请更换登录名", Toast.LENGTH_LONG).show();
                                        break;
                                    // The server rejected the SMS code.
                                    case -7: //验证失败
                                        Toast.makeText(RecommendUserRegister.this, "短信验证失败", Toast.LENGTH_LONG).show();
                                        break;
                                }

                            } catch (Exception e) {
                                Toast.makeText(RecommendUserRegister.this, "注册失败，原因：" + e.getMessage(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(RecommendUserRegister.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(RecommendUserRegister.this, "注册失败，请检查网络状态.", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (UnsupportedCharsetException e) {
                // If the body cannot be built, no request goes out, so the progress dialog is
                // closed here instead.
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Back does not return to the previous screen: it finishes this one and opens the main tabs.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        startActivity(new Intent(this, MainTabActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Removes the SMS observer added in onCreate and closes a progress dialog that may still
        // be open.
        super.onDestroy();
        getContentResolver().unregisterContentObserver(content);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each of the three input fields has its own underline view, which turns red while the
        // field has focus and grey when the field loses it.
        switch (view.getId()) {
            case R.id.et_tel_number:
                if (hasFocus) {
                    line1.setBackgroundColor(0xFFFC5151);
                } else {

                    line1.setBackgroundColor(0xFFCAC8C8);
                }
                break;
            case R.id.et_verification:

                if (hasFocus) {
                    line2.setBackgroundColor(0xFFFC5151);
                } else {
                    line2.setBackgroundColor(0xFFCAC8C8);
                }
                break;
            case R.id.et_register_pwd:

                if (hasFocus) {
                    line3.setBackgroundColor(0xFFFC5151);
                } else {

                    line3.setBackgroundColor(0xFFCAC8C8);
                }
                break;
        }
    }

}
