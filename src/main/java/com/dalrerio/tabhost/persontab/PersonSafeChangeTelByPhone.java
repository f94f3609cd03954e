package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeChangeTelByPhone extends Activity implements View.OnClickListener {

    /**
     * Seconds before a new code can be requested; the countdown thread decrements it once per
     * second.
     */
    private static final int WAIT_TIME = 60;
    /**
     * Written by the countdown thread and read by the Handler on the main thread to render the
     * remaining seconds.
     */
    private int index;
    private LinearLayout llBack;
    private EditText etOldTel;
    private EditText etOldVerification;
    private TextView tvOldVerification;
    private Button btnNextStep;
    /**
     * Filled from the inputs on each next-step click, just before checkState reads them.
     * checkState depends on that order.
     */
    private String oldTel;
    private String oldVerification;
    /**
     * List shared across activities via ApplicationConfig.
     */
    private List<Activity> activities = ApplicationConfig.getActivities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        setContentView(R.layout.person_safe_change_tel_by_phone);
        initView();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        etOldTel = (EditText) findViewById(R.id.et_old_tel);
        etOldVerification = (EditText) findViewById(R.id.et_old_verification);
        tvOldVerification = (TextView) findViewById(R.id.tv_old_verification);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(this);
        tvOldVerification.setOnClickListener(this);
    }

    /**
     * Created during construction on the main thread, so a no-argument Handler binds to the main
     * looper. That lets the background countdown update the TextView through messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the remaining seconds, e.g. 57 after the third tick. Nonzero shows the
            // countdown text. Zero restores the label, colour, background and clickability.
            if (msg.arg1 != 0){
                tvOldVerification.setText(index + "秒后重发");
            } else {
                tvOldVerification.setText("获取验证码");
                tvOldVerification.setTextColor(Color.WHITE);
                tvOldVerification.setBackgroundResource(R.drawable.btn_verification);
                tvOldVerification.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Disables the request button and starts a thread that sleeps one second, decrements index and
     * posts it, 60 times. The last message carries 0 and re-enables the button. While disabled,
     * the button cannot start a second countdown.
     */
    private void setVerificationState() {
        index = WAIT_TIME;
        tvOldVerification.setBackgroundResource(R.drawable.btn_verification_pre);
        tvOldVerification.setClickable(false);
        // ARGB literal with full alpha.
        tvOldVerification.setTextColor(0xFFC5E6FC);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (index != 0){
                    try {
                        Thread.sleep(1000);
                        index --;
                        Message msg = new Message();
                        msg.arg1 = index;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Reads the phone number from the field at call time. Posts the session id, phone and action
     * as JSON; the result is only shown as a toast.
     */
    public void getCode(String url, String action) {
        String phone = etOldTel.getText().toString();
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_id", DeviceUtil.getSessionId());
            jsonObject.put("phone", phone);
            jsonObject.put("action", action);
            try {
                HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == 200) {
                            String message = response.optString("message");
                            // When the message equals this fixed gateway-error text, the server's
                            // "reason" field is shown instead.
                            if (message.equals("短信网关错误.")) {
                                message = response.optString("reason");
                            }
                            Toast.makeText(PersonSafeChangeTelByPhone.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PersonSafeChangeTelByPhone.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Logs the error body under a fixed tag; no toast is shown on failure.
                        Log.e("UserRegister", responseString);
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
     * Only checks that both values are non-empty; the format of the number and the code is not
     * checked here.
     */
    private boolean checkState() {
        boolean result = false;
        if (oldTel.length() == 0 || oldTel.equals("")
                || oldVerification.length() == 0 || oldVerification.equals("")){
            Toast.makeText(this,"信息不能为空",Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Rejects empty or whitespace-only input, then requires exactly 11 characters starting with
     * "1". For example, "13800000000" passes, while " 1380000000" is 11 characters but fails
     * because it begins with a space.
     */
    private Boolean checkPhone() {
        String phone = etOldTel.getText().toString();
        Boolean valid = false;
        if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (phone.length() != 11 || !phone.startsWith("1")) {
            Toast.makeText(getApplicationContext(), "手机号码格式不对", Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity out of the shared list once it is destroyed.
        activities.remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_old_verification:
                // The countdown starts right after the request is queued, whatever the server
                // later answers, since getCode is asynchronous.
                if (checkPhone()) {
                    String url = "https://api.shop.example/index.php/Sms/Verification";
                    String action = "unbind";
                    getCode(url, action);
                    setVerificationState();
                }
                break;
            case R.id.btn_next_step:
                oldTel = etOldTel.getText().toString();
                oldVerification = etOldVerification.getText().toString();
                if (checkState()){
                    Intent intent = new Intent(this,PersonSafeChangeTelStep2.class);
                    // Type 1 tells Step2 the check was done by phone. PersonSafeChangeTelStep1
                    // sends type 2 with a name and ID instead.
                    intent.putExtra("type",1);
                    intent.putExtra("old_tel",oldTel);
                    intent.putExtra("old_verification",oldVerification);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
