/*
 * Screen that binds a phone number to the current session in two server steps: request an SMS
 * code, then submit the number with that code. onCreate inflates the layout, wires the back area,
 * code label and submit button to onClick, and registers a GetSmsContent observer on the SMS
 * content URI with the code field; onDestroy unregisters that same observer. Both requests read
 * session_id from the private "db" preferences and post JSON through HttpUtil's AsyncHttpClient.
 * The volatile index field is shared by a background countdown thread, the UI-thread handler that
 * relabels the code button, and a request callback that can shorten the wait.
 */
package com.dalrerio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindTelephone extends Activity implements View.OnClickListener {
    /**
     * Countdown length in ticks; each tick is one 1000 ms sleep in setVerificationState, so the
     * code label stays disabled for about 60 seconds.
     */
    private static final int WAIT_TIME = 60;
    private EditText etUserName, etVerification;
    private TextView tvVerification;
    private LinearLayout llBack;

    /**
     * Seconds left before a code can be requested again. It is written by the countdown thread and
     * by UI-thread code (set to WAIT_TIME on start, cut to 10 on one failure path), hence
     * volatile.
     */
    private volatile int index;
    protected Context mContext;
    /**
     * Kept in a field so onDestroy can unregister the exact instance registered in onCreate.
     */
    GetSmsContent content;

    /**
     * Built during field initialization with no Looper argument, so it is bound to the looper of
     * the thread creating the activity, the UI thread; the countdown thread updates the label only
     * by sending messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A nonzero arg1 means the countdown is still running. The label reads the live index
            // field rather than arg1, so it shows the value current when the message is handled,
            // e.g. the first tick normally displays "59秒后重发".
            if (msg.arg1 != 0) {
                tvVerification.setText(index + "秒后重发");
            } else {
                // Reached when the tick that brings index to 0 is handled; restores the text,
                // color, background and clickability that setVerificationState changed.
                tvVerification.setText("获取验证码");
                tvVerification.setTextColor(0xffffffff);
                tvVerification.setBackgroundResource(R.drawable.btn_verification);
                tvVerification.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.bind_telephone);
        InitUI();
        // GetSmsContent receives a fresh Handler and the code field; passing true for
        // notifyForDescendants makes it observe changes under any SMS sub-URI as well.
        content = new GetSmsContent(this, new Handler(), etVerification);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, content);
    }

    private void InitUI() {

        etUserName = (EditText) findViewById(R.id.edit_phone_user);
        etVerification = (EditText) findViewById(R.id.edit_reister_phone_yzm);

        Button btnCommit = (Button) findViewById(R.id.register_phone);
        btnCommit.setOnClickListener(this);
        tvVerification = (TextView) findViewById(R.id.tv_verification);
        tvVerification.setOnClickListener(this);

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.register_phone:
                // The code field is checked first, so with both fields empty only the empty-code
                // toast appears; a code of only spaces also counts as empty because it is trimmed.
                if (etVerification.getText().toString().trim().length() == 0) {
                    Toast.makeText(BindTelephone.this, "验证码为空", Toast.LENGTH_LONG).show();
                } else {
                    // checkPhone shows its own toast when it fails, so nothing more is needed here
                    // in that case.
                    if (checkPhone()) {
                        String bindTelUrl = "https://app.shop.example/index.php/User/bindTEL";
                        bindTel(bindTelUrl);
                    }
                }

                break;
            case R.id.tv_verification:
                String getCodeURL = "https://app.shop.example/index.php/Sms/Verification";
                // The countdown starts as soon as getCode returns, before the asynchronous reply
                // arrives, and also when building the request threw, since getCode only prints its
                // exceptions.
                if (checkPhone()) {
                    getCode(getCodeURL);
                    setVerificationState();
                }

                break;
        }

    }

    /**
     * Disables the code label and starts a thread that ticks once per second from WAIT_TIME down
     * to 0, sending each new value to handler. Example: ticks send 59, 58, ... 0 over about 60 s;
     * if a failure callback sets index to 10 midway, the following ticks send 9 ... 0.
     */
    private void setVerificationState() {
        index = WAIT_TIME;
        tvVerification.setBackgroundResource(R.drawable.btn_verification_pre);
        tvVerification.setClickable(false);
        tvVerification.setTextColor(0xffc5e6fc);
        final Thread thread = new Thread(new Runnable() {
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
        });
        thread.start();
    }

    /**
     * 检测手机号码长度
     */
    private Boolean checkPhone() {
        // Returns false with one toast for blank input or a wrong format, and true only for
        // exactly 11 characters beginning with "1": "13800000000" passes, the 10-character
        // "1380000000" fails. Length is measured on the untrimmed text, so surrounding spaces make
        // an otherwise valid number fail, and the characters after the leading 1 are not checked
        // to be digits.
        Boolean status = true;
        String phoneString = etUserName.getText().toString();
        if (phoneString == null || "".equals(phoneString)
                || "".equals(phoneString.trim())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT)
                    .show();
            status = false;
        } else if (phoneString.length() == 11 && phoneString.startsWith("1")) {
            status = true;
        } else {
            Toast.makeText(getApplicationContext(), "手机号码格式不对", Toast.LENGTH_SHORT)
                    .show();
            status = false;
        }

        return status;
    }

    /**
     * 获取验证码 @param url
     */
    public void getCode(String url) {
        String phone = etUserName.getText().toString();
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        // session_id comes from the private "db" preferences; when none has been stored the
        // default from the second argument is sent.
        SharedPreferences sp = getSharedPreferences("db", Context.MODE_PRIVATE);
        String session_id = sp.getString("session_id", "");
        // The nested try blocks separate JSON building, entity creation and posting; each failure
        // is only printed, so the user sees nothing and the caller's countdown still runs.
        try {
            json.put("phone", phone);
            json.put("action", "binding");
            json.put("session_id", session_id);
            try {
                HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
                try {
                    client.post(this, url, httpEntity, "application/json",
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    // For a 200 reply the server's message is shown; when it
                                    // equals the fixed gateway-error text, the reason field is
                                    // shown instead. optString does not return null for a missing
                                    // key, so the equals call cannot hit null.
                                    if (statusCode == 200) {
                                        String message = response.optString("message");
                                        if (message.equals("短信网关错误.")) {
                                            message = response.optString("reason");
                                        }
                                        Toast.makeText(BindTelephone.this, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Any other success status shows a fixed message with the
                                        // status code appended.
                                        Toast.makeText(mContext, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒" + statusCode, Toast.LENGTH_LONG).show();
                                    }
                                }

                                /**
                                 * Called when request fails
                                 *
                                 * @param statusCode    http response status line
                                 * @param headers       response headers if any
                                 * @param throwable     throwable describing the way request failed
                                 * @param errorResponse parsed response if any
                                 */
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    Toast.makeText(mContext, "请检查网络状态", Toast.LENGTH_LONG).show();
                                    // Only this object-body failure shortens the remaining
                                    // countdown to 10 ticks; JsonHttpResponseHandler picks the
                                    // onFailure overload by whether the error body parsed as a
                                    // JSON object, a JSON array, or neither.
                                    index = 10;
                                }

                                /**
                                 * Called when request fails
                                 *
                                 * @param statusCode    http response status line
                                 * @param headers       response headers if any
                                 * @param throwable     throwable describing the way request failed
                                 * @param errorResponse parsed response if any
                                 */
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    Toast.makeText(mContext, "请检查网络状态", Toast.LENGTH_LONG).show();
                                }

                                /**
                                 * Called when request fails
                                 *
                                 * @param statusCode     http response status line
                                 * @param headers        response headers if any
                                 * @param responseString string response of given charset
                                 * @param throwable      throwable describing the way request failed
                                 */
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                    Toast.makeText(mContext, "请检查网络状态", Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机 @param url
     */
    public void bindTel(String url) {
        // Sends the number under "tel" (getCode uses "phone") together with the entered code and
        // session_id; the code is sent untrimmed even though onClick trimmed it for its empty
        // check.
        String phone = etUserName.getText().toString();
        String yzm = etVerification.getText().toString();
        SharedPreferences sp = getSharedPreferences("db", Context.MODE_PRIVATE);
        String session_id = sp.getString("session_id", "");
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("tel", phone);
            json.put("code", yzm);
            json.put("session_id", session_id);
            try {
                HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
                try {
                    client.post(this, url, httpEntity, "application/json",
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);

                                    // A 200 body must hold "success" and "message": getString
                                    // throws for a missing key and Integer.valueOf throws for
                                    // non-numeric text, and either is caught and printed with no
                                    // toast.
                                    if (statusCode == 200) {
                                        try {
                                            String success = response.getString("success");
                                            String message = response.getString("message");
                                            int ret = Integer.valueOf(success);
                                            Log.e("binding", ret + "." + message);
                                            // success -4 opens LoginByName and closes this screen;
                                            // 0 records the bound number in the shared user info
                                            // and moves to MainTabActivity; any other value only
                                            // shows the message and leaves the user here to retry.
                                            switch (ret) {
                                                case -4:
                                                    Intent reg = new Intent(BindTelephone.this, LoginByName.class);
                                                    startActivity(reg);
                                                    Toast.makeText(BindTelephone.this, message, Toast.LENGTH_LONG).show();
                                                    finish();
                                                    break;

                                                case 0:
                                                    DeviceUtil.getUserInfo().setHasTel(true);
                                                    // phone is the text captured when bindTel was
                                                    // called, not the field's content when the reply
                                                    // arrives.
                                                    DeviceUtil.getUserInfo().setTel(phone);
                                                    Toast.makeText(BindTelephone.this, message, Toast.LENGTH_LONG).show();
                                                    startActivity(new Intent(BindTelephone.this, MainTabActivity.class));
                                                    finish();
                                                    break;
                                                default:
                                                    Toast.makeText(BindTelephone.this, message, Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(BindTelephone.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒" + statusCode, Toast.LENGTH_LONG).show();
                                    }
                                }

                                // Only the string-body failure overload is overridden for this
                                // request, and it just delegates to the superclass, so this path
                                // shows the user nothing.
                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString,
                                            throwable);

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate so it does not outlive the activity.
        getContentResolver().unregisterContentObserver(content);
    }

}
