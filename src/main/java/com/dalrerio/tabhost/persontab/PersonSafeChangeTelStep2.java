/*
 * Second step of changing the account's bound phone number. onCreate reads the earlier step's
 * extras (type, name, ID number, old phone and old code) and registers the activity in the shared
 * activity list. The code button checks the number, requests an SMS code and starts a 60-second
 * countdown; a worker thread decrements index and posts to handler, which relabels the button.
 * Commit checks both fields and posts the bind request; on success it updates the cached user
 * phone, opens PersonSafe and finishes every registered activity. onDestroy removes the activity
 * from that list again.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeChangeTelStep2 extends Activity implements View.OnClickListener {
    private EditText etCurrentTel;
    private EditText etPayNum;
    private EditText etVerification;
    private TextView tvTitle;
    private Button btnCommit;
    private LinearLayout llBack;
    private LinearLayout ll;
    /**
     * Chooses which extra proof goes with the bind request: 1 adds the old phone and old code, 2
     * adds real name and ID number, and any other value, including the default 0 when the extra is
     * missing, sends only the new phone and code.
     */
    private int type;
    private String newTel;
    private String newVerification;
    private String realName;
    private String idNum;
    private String oldTel;
    private String oldVerification;
    private ProgressDialog dialog;
    private TextView tvVerification;
    private static final int WAIT_TIME = 60;
    /**
     * Seconds left before another code can be requested; set to WAIT_TIME by setVerificationState
     * and lowered by one each second by the countdown thread.
     */
    private int index;

    //用户界面没有被破坏之前，利用消息处理修改按钮面上的数字
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, so
        // this runs on the UI thread and may touch views. arg1 carries the remaining seconds:
        // nonzero shows the countdown, zero restores the label, text colour, background and
        // clickability. The countdown text reads the field index, not arg1.
        public void handleMessage(Message msg) {
            if (msg.arg1 != 0) { //证明没有跑完
                tvVerification.setText(index+"秒后重发");
            } else {
                tvVerification.setText("获取验证码");
                tvVerification.setTextColor(Color.WHITE);
                tvVerification.setBackgroundResource(R.drawable.btn_verification);
                tvVerification.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Application-wide list of open screens, used after a successful bind to close the whole flow
     * at once.
     */
    private List<Activity> activities = ApplicationConfig.getActivities();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the success loop in bindUserTel can finish
        // this screen along with the earlier steps.
        activities.add(this);
        setContentView(R.layout.person_safe_change_tel_step2);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        realName = intent.getStringExtra("name");
        idNum = intent.getStringExtra("id");
        oldTel = intent.getStringExtra("old_tel");
        oldVerification = intent.getStringExtra("old_verification");
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        etCurrentTel = (EditText) findViewById(R.id.et_current_tel);
        etVerification = (EditText) findViewById(R.id.et_verification);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        tvVerification = (TextView) findViewById(R.id.btn_verification);
        tvVerification.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll:
                // Tapping the background container hides the soft keyboard.
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_commit:
                // Both values are stored in fields first because checkState reads the fields, not
                // the views.
                newTel = etCurrentTel.getText().toString();
                newVerification = etVerification.getText().toString();
                if (checkState()) {
                    bindUserTel();
                }
                break;
            case R.id.btn_verification:
                // The code request is asynchronous, so the countdown starts right away whether or
                // not the server answers.
                if (checkPhone()) {
                    getCode("https://app.shop-server.example/index.php/Sms/Verification");
                    //设置按钮状态
                    setVerificationState();
                }
                break;
        }
    }

    /**
     * Reads both inputs again, shows a progress dialog and posts a JSON body with the session id,
     * new phone, code and the proof chosen by type. Every response path dismisses the dialog; only
     * a success value of 0 commits the change locally.
     */
    private void bindUserTel() {
        String code = etVerification.getText().toString();
        String tel = etCurrentTel.getText().toString();
        dialog = ProgressDialog.show(PersonSafeChangeTelStep2.this, getString(R.string.app_tip), "加载中.....");
        dialog.show();
        // Being cancelable lets the user dismiss the spinner with back; the request itself keeps
        // running and its callback still runs.
        dialog.setCancelable(true);
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", DeviceUtil.getSessionId());
            json.put("code", code);
            json.put("tel", tel);
            if (type == 1) {
                json.put("old_code", oldVerification);
                json.put("old_tel", oldTel);
            } else if (type == 2) {
                json.put("IDNO", idNum);
                json.put("realname", realName);
            }
            try {
                // The JSON text is sent as a UTF-8 body with content type application/json.
                HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
                try {
                    client.post(PersonSafeChangeTelStep2.this, "https://app.shop-server.example/index.php/User/bindTel", httpEntity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.e("Person", response + "");
                            try {
                                String message = response.getString("message");
                                // The server puts its result in the "success" field as a string:
                                // "0" means the number was bound, any other value only shows the
                                // server's message.
                                if (statusCode == 200) {
                                    int state = Integer.parseInt(response.getString("success"));
                                    if (state == 0) {
                                        dialog.dismiss();
                                        Toast.makeText(PersonSafeChangeTelStep2.this, message, Toast.LENGTH_SHORT).show();
                                        // Updates the in-memory user record so other screens show
                                        // the new number without fetching it again.
                                        DeviceUtil.getUserInfo().setTel(tel);
                                        // PersonSafe is started before the loop below, so it is
                                        // not in the list being finished and remains as the
                                        // visible screen.
                                        startActivity(new Intent(PersonSafeChangeTelStep2.this, PersonSafe.class));
                                        for (int i = 0; i < activities.size(); i++) {
                                            activities.get(i).finish();
                                        }
                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(PersonSafeChangeTelStep2.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(PersonSafeChangeTelStep2.this, "服务器MM和程序员GG私奔去了，小店感觉萌萌哒" + statusCode, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Each failure variant dismisses the dialog so the spinner does not
                            // stay up after a network or parse error.
                            dialog.dismiss();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                }
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when both the new phone and the code are non-empty; a value of only spaces
     * still passes.
     */
    private boolean checkState() {
        boolean flag = false;
        //输入不能为空
        if (newTel.length() == 0 || newTel.equals("") || newVerification.length() == 0 || newVerification.equals("")) {
            Toast.makeText(this, "信息不能为空", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }


    /**
     * 获取验证码
     */
    public void getCode(String url) {
        // Posts session id, phone and action "rebinding" to the given URL and shows the server's
        // message as a toast. When the message is the gateway-error text, the more specific
        // "reason" field is shown instead; a non-200 success status shows a generic server-error
        // toast.
        String phone = etCurrentTel.getText().toString();
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", DeviceUtil.getSessionId());
            json.put("phone", phone);
            json.put("action", "rebinding");
            try {
                HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
                client.post(PersonSafeChangeTelStep2.this, url, httpEntity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == 200) {
                            String message = response.optString("message");
                            if (message.equals("短信网关错误.")) {
                                message = response.optString("reason");
                            }
                            Toast.makeText(PersonSafeChangeTelStep2.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PersonSafeChangeTelStep2.this, "服务器MM和程序员GG私奔去了，小店感觉萌萌哒", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only logs the failure; no toast is shown.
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
     * Accepts a number that is not blank, has exactly 11 characters and starts with "1". Example:
     * "13800000000" passes, "23800000000" fails on the first character and the 10-character
     * "1380000000" fails on length; each failure shows its own toast.
     */
    private Boolean checkPhone() {
        Boolean checkState = true;
        String phone = etCurrentTel.getText().toString();
        if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            checkState = false;
        } else {
            if (phone.length() == 11 && phone.startsWith("1")) {
                checkState = true;
            } else {
                Toast.makeText(getApplicationContext(), "手机号码格式不对", Toast.LENGTH_SHORT).show();
                checkState = false;
            }
        }
        return checkState;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this instance keeps a later success loop from finishing a screen that is
        // already destroyed; dismissing the dialog avoids a window left attached to a dead
        // activity.
        activities.remove(this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //设置按钮状态
    private void setVerificationState() {
        //按钮秒数变化
        index = WAIT_TIME;
        tvVerification.setBackgroundResource(R.drawable.btn_verification_pre);
        // Made unclickable so repeated taps cannot start a second countdown thread while one is
        // running.
        tvVerification.setClickable(false);
        tvVerification.setTextColor(0xffc5e6fc);

        // The worker sleeps one second, decrements index and posts the new value. Trace: 60
        // becomes 59 after the first second and shows "59秒后重发"; after 60 seconds index is 0, the
        // last message has arg1 0, the button is restored and the loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (index != 0) {
                    try {
                        Thread.sleep(1000);
                        index--;
                        //发消息
                        Message msg = new Message();
                        msg.arg1 = index;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on until index reaches 0.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
