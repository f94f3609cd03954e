/*
 * Drives a payment tab that looks up a pending QR order when it opens and lets a logged-in user
 * scan a payment QR code. The scanned key is sent to the server, which either opens a purchase
 * screen or starts a prepay. The scan flow runs in a fixed order: scan() fetches account flags and
 * the balance, then opens CaptureActivity. onActivityResult checks the scanned text and posts its
 * key, and any reply that is not a purchase leads to showPrepayDialog. The startup, scan and
 * prepay requests are asynchronous JSON posts through asyncHttpClient, each carrying sessionId,
 * and each has its own ProgressDialog field that its handlers dismiss. Completed orders go to the
 * parent MainTabActivity through jump2PayResult, so this activity must be hosted inside that tab
 * activity.
 */
package com.dalrerio.tabhost.paytab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.GetNetData;
import app.util.HttpUtil;

import com.alipay.PayDemoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scan.client.CaptureActivity;
import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.main.PayDialog;
import com.dalrerio.main.ScanPay;
import com.dalrerio.main.SettingPwd;
import com.dalrerio.pay.PayActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.hometab.StoreListFragment;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.DialogListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "ShowToast", "InflateParams"})
public class CActivity extends Activity {
    // Progress dialog for the startup checkUp request; its handlers dismiss it, and so do
    // onDestroy and onBackPressed.
    private ProgressDialog dialog;
    // Order id of the pending QR order found by checkUp, forwarded as "oid".
    private String order_id;

    // Spendable balance, set in scan() as the profile amount minus frozen_amount; for example 5000
    // - 1200 gives 3800. It is shown by PayDialog and copied into each result bundle as "amount".
    private int amount_total;
    // Session token sent as "session_id" in every request body built here; read in onCreate and
    // read again at the start of scan().
    private String sessionId;
    private RelativeLayout rlPay;
    private RelativeLayout rlWeChat;
    private RelativeLayout rlAliPay;
    private RelativeLayout rlEarn;
    private TextView resultTextView;
    private TextView editText5;
    // Shared client from HttpUtil; every asynchronous post passes this activity as its context.
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    // Progress dialog for the prepay request started from the PayDialog listener.
    private ProgressDialog progressDialog;
    private FragmentManager manager;
    private FrameLayout frameLayout;
    private LinearLayout payAll;
    private TextView tvNotice;
    // Progress dialog shown while scan() fetches the account flags; onDestroy also dismisses it.
    private ProgressDialog scanDialog;
    // Overlay that notice() makes visible and that either of its two buttons hides again.
    private FrameLayout fmDialog;
    private Button btnCertification;
    private Button btnNonCertification;
    private TextView tvNoti;

    // Shows the overlay asking the user to complete real-name verification. The confirm button
    // hides it and opens PersonSafe, while the other button only hides it. The listeners are set
    // again on each call, replacing the earlier ones.
    private void notice() {
        tvNoti.setText("您的账户还未实名认证");
        btnCertification.setText("立即实名认证");
        fmDialog.setVisibility(View.VISIBLE);
        btnCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmDialog.setVisibility(View.GONE);
                Intent intent = new Intent(CActivity.this,
                        PersonSafe.class);
                startActivity(intent);
            }
        });
        btnNonCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmDialog.setVisibility(View.GONE);
            }
        });
    }

    // Binds views, wires the four rows and the scan button, and calls checkUp once, so a pending
    // order can redirect to the result tab. payAll starts visible and the fragment container
    // hidden; showPrepayDialog swaps them for reply codes -7 and -4.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state and session are read once here; the scan button checks DeviceUtil.isLogin()
        // again on each tap and does not use this cached flag.
        isLogin = DeviceUtil.isLogin();
        sessionId = DeviceUtil.getSessionId();
        setContentView(R.layout.pay_tab_layout);
        frameLayout = (FrameLayout) findViewById(R.id.container);
        frameLayout.setVisibility(View.GONE);
        payAll = (LinearLayout) findViewById(R.id.pay_all);
        payAll.setVisibility(View.VISIBLE);
        tvNotice = (TextView) findViewById(R.id.tv_notice);

        Button scanBarCodeButton = (Button) findViewById(R.id.btn_scan_barcode);
        resultTextView = (TextView) findViewById(R.id.tv_scan_result);
        rlPay = (RelativeLayout) findViewById(R.id.rl_pay);

        fmDialog = (FrameLayout) findViewById(R.id.fm_dialog);
        btnCertification = (Button) findViewById(R.id.btn_certification);
        btnNonCertification = (Button) findViewById(R.id.btn_non_certification);
        tvNoti = (TextView) findViewById(R.id.tv_notification);

        // rlPay and rlEarn only show a not-yet-available toast, while rlWeChat and rlAliPay open
        // PayActivity and PayDemoActivity.
        rlPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CActivity.this,
                        "攻城狮们正在努力奋斗中。敬请期待!", Toast.LENGTH_SHORT).show();
            }
        });
        rlWeChat = (RelativeLayout) findViewById(R.id.rl_we_chat);
        rlWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CActivity.this, PayActivity.class);
                startActivity(intent);
            }
        });
        rlAliPay = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        rlAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CActivity.this, PayDemoActivity.class);
                startActivity(intent);
            }
        });
        rlEarn = (RelativeLayout) findViewById(R.id.rl_earn);
        rlEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CActivity.this,
                        "攻城狮们正在努力奋斗中。敬请期待!", Toast.LENGTH_SHORT).show();
            }
        });
        // Sends the pending-order query on every creation; its reply arrives later through the
        // handler in checkUp.
        checkUp();

        scanBarCodeButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Login is checked at tap time, so a login made
                                                     // after onCreate is honoured.
                                                     if (DeviceUtil.isLogin()) {
                                                         scan();
                                                     } else {
                                                         Toast.makeText(CActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                                                     }
                                                 }
                                             }
        );
    }

    boolean isLogin;

    // Posts the session to all_url and uses the reply to decide what happens before the camera
    // opens. A missing pay password sends the user to SettingPwd and a missing phone number sends
    // them to BindTelephone. Only when both are present does it open CaptureActivity and record
    // the spendable balance. Any network failure dismisses scanDialog and asks the user to retry.
    public void scan() {
        // Reads the session again, so a login made after onCreate is sent.
        sessionId = DeviceUtil.getSessionId();
        scanDialog = ProgressDialog.show(CActivity.this,
                getString(R.string.app_tip), "加载中.....");
        scanDialog.show();
        scanDialog.setCancelable(true);
        String sessionString = getSessionIdPara();
        HttpEntity httpEntity = null;
        try {
            httpEntity = new StringEntity(sessionString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(CActivity.this, all_url, httpEntity, "text/json", new JsonHttpResponseHandler() {
            // Both failure overloads act the same: this one handles non-JSON replies, and the next
            // one handles JSON error bodies.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                scanDialog.dismiss();
                Toast.makeText(CActivity.this, "请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                scanDialog.dismiss();
                Toast.makeText(CActivity.this, "请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a success of "true" goes on; any other value falls through to the dismiss
                // below with no message. A missing key throws JSONException, which also only
                // dismisses.
                try {
                    // 取得用户信息是否成功
                    if (response.getString("success").equals("true")) {
                        String pay = response.getString("has_pay_password");
                        String tel = response.getString("has_tel");
                        // The password check comes first, so a user missing both a pay password
                        // and a phone number is only told about the password on this attempt.
                        if (pay.equals("false")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CActivity.this);
                            builder.setMessage("请设置支付密码");
                            builder.setTitle("未设置支付密码");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    scanDialog.dismiss();
                                    Intent it = new Intent(CActivity.this, SettingPwd.class);
                                    startActivity(it);
                                }
                            });
                            builder.create().show();
                        } else if (tel.equals("false")) {
                            // Unlike the password branch, confirming here also finishes this
                            // activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CActivity.this);
                            builder.setMessage("请绑定手机号");
                            builder.setTitle("未绑定手机号");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent it = new Intent(CActivity.this, BindTelephone.class);
                                    startActivity(it);
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Both flags are set: close the loading dialog and open the scanner
                            // with request code 0.
                            if (scanDialog != null) {
                                scanDialog.cancel();
                            }
                            Intent openCameraIntent = new Intent(CActivity.this,
                                    CaptureActivity.class);
                            startActivityForResult(openCameraIntent, 0);
                            // The balance is the profile's amount minus frozen_amount, e.g. 5000 -
                            // 1200 = 3800; a missing profile or key throws into the catch, which
                            // closes the dialog.
                            amount_total = response.getJSONObject("profile")
                                    .getInt("amount")
                                    - response.getJSONObject("profile").getInt(
                                    "frozen_amount");
                        }
                    }
                    // Reached for every reply that parses, so the loading dialog closes even when
                    // an alert is shown instead of the scanner.
                    scanDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    scanDialog.dismiss();
                }
            }
        });
    }

    // Handles the scanner's reply: any RESULT_OK is processed, whatever the requestCode, which
    // scan() sets to 0. The text must contain the payment QR path, compared in lower case, and the
    // cached user must have an ID number. Otherwise a toast or the real-name overlay is shown and
    // no request is sent.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode == RESULT_OK) {
            // The scanner returns its decoded text in the "result" extra.
            final String scanResult = data.getExtras().getString("result");
            if (scanResult != null
                    && scanResult.toLowerCase().indexOf("shop.example/qr/") != -1) {
                boolean hasRealName = DeviceUtil.getUserInfo().isHasIDNum();
                if (hasRealName) {
                    // The key is everything after the first "?": for text ending in "?k=9" it is
                    // "k=9". With no "?" indexOf gives -1, so the substring starts at 0 and the
                    // whole text becomes the key.
                    final String qrKey = scanResult.substring(
                            scanResult.indexOf("?") + 1, scanResult.length());
                    Log.d("scanresult", scanResult);
                    try {
                        // Asks the server to decode the key; the reply decides between a direct
                        // purchase and a prepay.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", qrKey);
                        jsonObject.put("session_id", sessionId);

                        HttpEntity httpEntity = new StringEntity(
                                jsonObject.toString(), "UTF-8");
                        asyncHttpClient.post(CActivity.this,
                                brprepay_url_new, httpEntity, "text/json",
                                new JsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers,
                                                response);

                                        try {
                                            // A TYPE of "BUY" passes the raw reply and the key to
                                            // ScanPay and closes this activity. Any other reply,
                                            // including one with no TYPE, opens the prepay dialog
                                            // with no password required and a starting amount of
                                            // 0.
                                            if (response != null
                                                    && response.has("TYPE")
                                                    && response.get("TYPE")
                                                    .equals("BUY")) {
                                                Intent myIntent = new Intent();
                                                myIntent.putExtra("scanResult",
                                                        response.toString());
                                                myIntent.putExtra("uuid", qrKey);
                                                myIntent.setClass(CActivity.this, ScanPay.class);
                                                startActivity(myIntent);
                                                finish();
                                            } else {
                                                showPrepayDialog(scanResult, response, false, 0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, String responseString,
                                                          Throwable throwable) {
                                        super.onFailure(statusCode, headers,
                                                responseString, throwable);
                                        // A non-JSON failure shows the status code and the raw
                                        // body to the user.
                                        Toast.makeText(
                                                CActivity.this,
                                                "服务器错误(" + statusCode + "):"
                                                        + responseString,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, Throwable throwable,
                                                          JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers,
                                                throwable, errorResponse);
                                        // Only 401 shows anything: the server's message if it is
                                        // non-empty, otherwise a text saying the QR code is
                                        // invalid. A 401 body without a message key throws and
                                        // shows nothing, and every other status is silent.
                                        switch (statusCode) {
                                            case 401:
                                                String msg;
                                                try {
                                                    msg = errorResponse
                                                            .getString("message");
                                                    if (null != msg
                                                            && msg.length() > 0) {
                                                        Toast.makeText(CActivity.this,
                                                                msg, Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Toast.makeText(
                                                                CActivity.this,
                                                                "二维码失效",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No ID number on file, so the real-name overlay is shown instead of posting
                    // the key.
                    notice();
                }

            } else {
                // Text without the payment QR path is echoed back to the user in a long toast.
                Toast.makeText(
                        this,
                        "请读取正确的支付二维码,扫描结果是：" + scanResult, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Holds the reply text from the last checkall call.
    private String jsonRet = null;
    private String jsonRet_2 = null;
    // all_url returns the account flags and profile for scan(), brprepay_url takes the prepay
    // order, and brprepay_url_new decodes a scanned key.
    private String all_url = "https://app.shop.example/index.php/User/all";
    private String brprepay_url = "https://pay.shop.example:1061/api/user.brprepay";
    private String braddmoney = "https://pay.shop.example:1061/api/user.braddmoney";
    private String brprepay_url_new = "https://pay.shop.example:1061/api/qr.dec";
    // Posts only the session to uri through GetNetData.doPost and returns the raw reply text,
    // waiting for it instead of using a callback. If doPost throws, it returns the value left by
    // the previous call, which starts as null.
    public String checkall(String uri) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRet = GetNetData.doPost(jsonParam, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonRet;
    }

    // Builds the session body by string concatenation without escaping; a null sessionId yields
    // {"session_id":"null"}.
    public String getSessionIdPara() {
        return "{\"session_id\":\"" + sessionId + "\"}";
    }

    private long exitTime = 0;

    // Dismisses the startup and scan dialogs so they are not left attached to a destroyed window.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (scanDialog != null) {
            scanDialog.dismiss();
        }
    }

    // Asks the server for the user's last QR order. A success of 0 with a total of exactly 1 and a
    // data.condition of 2 is treated as a pending order and sent to the result tab with its oid
    // and merchant_name. A non-zero success shows the server's message. optInt returns 0 for a
    // missing success key, so such a reply is handled as a success.
    private void checkUp() {
        JSONObject paras = new JSONObject();
        try {
            dialog = ProgressDialog.show(CActivity.this,
                    getString(R.string.app_tip),
                    getString(R.string.getting_ready));
            dialog.setCancelable(true);
            paras.put("session_id", sessionId);
            HttpEntity httpEntity = new StringEntity(paras.toString(), "UTF-8");
            asyncHttpClient.post(CActivity.this,
                    "https://pay.shop.example:1061/api/user.lastqrcode",
                    httpEntity, "text/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Any status other than 200 skips straight to the final dismiss.
                            if (statusCode == 200) {
                                if (response.optInt("success") == 0) {
                                    // Any other total or condition leaves the user on this screen
                                    // without a message.
                                    if (response.optInt("total") == 1
                                            && response.optJSONObject("data")
                                            .optInt("condition") == 2) {
                                        order_id = response.optJSONObject("data")
                                                .optString("oid");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("oid", order_id);
                                        bundle.putString("merchant_name", response.optJSONObject("data").optString("merchant_name"));
                                        bundle.putInt("amount", amount_total);
                                        jump2PayResult(bundle);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(getApplicationContext(),
                                            response.optString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The final dismiss covers the paths above that did not close the
                            // dialog; dismissing a dialog that is already closed has no effect.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A non-JSON failure uses the raw body as the toast text.
                            Toast.makeText(getApplicationContext(),
                                    responseString, Toast.LENGTH_SHORT).show();
                        }

                    });
        } catch (JSONException e) {
            // Only a failed JSON put reaches this point, and the request is then never sent.
            if (dialog != null) {
                dialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    // Copies bundle into the parent MainTabActivity's payIntent and switches to tab index 5. This
    // requires MainTabActivity as the parent; any other parent fails the cast.
    private void jump2PayResult(Bundle bundle) {
        MainTabActivity tabActivity = (MainTabActivity) getParent();
        tabActivity.payIntent.putExtras(bundle);
        tabActivity.getTabHost().setCurrentTab(5);
    }

    // Opens PayDialog with the spendable balance, the password flag and a preset amount, then
    // returns; the order is only posted when the dialog's listener fires. Reply codes: 0 completes
    // the order, -10 reopens the dialog asking for a password, -7 and -4 replace the pay panel
    // with a store list, and all others only show a toast.
    private void showPrepayDialog(final String scanResult, final JSONObject jsonObject, final boolean isneedpwd, final int amount) {
        DialogListener listener = new DialogListener() {
            // amount and payPwd here come from PayDialog and hide the outer amount parameter, so
            // the retry and the frozen-amount update use the values the user entered.
            @Override
            public void onClick(final int amount, final String payPwd, View mView, Dialog mDialog) {
                try {
                    progressDialog = ProgressDialog.show(CActivity.this,
                            "请稍候", "正在上机..");
                    progressDialog.setCancelable(true);
                    // Same key extraction as in onActivityResult: the text after the first "?".
                    String qrKey = scanResult.substring(
                            scanResult.indexOf("?") + 1, scanResult.length());
                    JSONObject obj_user = new JSONObject();
                    obj_user.put("key", qrKey);
                    obj_user.put("amount", amount);
                    // The password field is left out when it is null or empty.
                    if (null != payPwd && payPwd.length() > 0) {
                        obj_user.put("password", payPwd);
                    }
                    obj_user.put("session_id", sessionId);
                    // The venue fields come from the decode reply, WXID as cafe_id and pcNO as
                    // PCNO. If either is missing, getString throws, the catch closes the progress
                    // dialog, and nothing is sent.
                    obj_user.put("cafe_id", jsonObject.getString("WXID"));
                    obj_user.put("PCNO", jsonObject.getString("pcNO"));
                    HttpEntity httpEntity = new StringEntity(obj_user.toString(),
                            "UTF-8");
                    asyncHttpClient.post(CActivity.this, brprepay_url,
                            httpEntity, "text/json", new JsonHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers,
                                            throwable, errorResponse);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    // message CODE ,返回信息
                                    // order_id 订单号
                                    try {
                                        String message_user = response
                                                .getString("message");
                                        // message is read before success, so a reply without a
                                        // message goes to the catch even when success is present.
                                        int code = response.getInt("success");
                                        if (code == 0) {
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("oid", response.getString("order_id"));
                                            bundle.putString("merchant_name", response.getString("merchant_name"));
                                            bundle.putInt("amount", amount_total);
                                            jump2PayResult(bundle);

                                            // Adds the ordered amount to the cached user's frozen
                                            // total, e.g. 1200 + 500 = 1700, so the local copy
                                            // matches the new order.
                                            UserInfo userInfo = DeviceUtil.getUserInfo();
                                            userInfo.setFrozenAmount(userInfo.getFrozenAmount() + amount);

                                        } else if (code == -10) {
                                            // 需要支付密码，重新弹出对话框
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // Reopens the dialog with isneedpwd true and the
                                            // amount just entered.
                                            showPrepayDialog(scanResult, jsonObject, true, amount);
                                        } else if (code == -1) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (code == -7) {
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                            // For -7 a StoreListFragment is added to the container
                                            // and the pay panel is hidden; tvNotice is left
                                            // unchanged.
                                            manager = getFragmentManager();
                                            manager.beginTransaction()
                                                    .add(R.id.container,
                                                            new StoreListFragment())
                                                    .commit();
                                            payAll.setVisibility(View.GONE);
                                            frameLayout.setVisibility(View.VISIBLE);
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        } else if (code == -8) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (code == -4) {
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                            manager = getFragmentManager();
                                            manager.beginTransaction()
                                                    .add(R.id.container,
                                                            new StoreListFragment())
                                                    .commit();
                                            payAll.setVisibility(View.GONE);
                                            // Same swap as -7, but the notice also says this venue
                                            // has not joined.
                                            tvNotice.setText("该场所未加盟优选App");
                                            frameLayout.setVisibility(View.VISIBLE);
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(CActivity.this,
                                                    message_user, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } catch (JSONException e) {
                                        // A missing message, success, order_id or merchant_name
                                        // key ends here and only closes the dialog.
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        };
        // amount_total is passed as the balance PayDialog works with, together with the password
        // flag and the preset amount.
        PayDialog.showDialog(CActivity.this, listener, amount_total, isneedpwd, amount);
    }

    // Back does not finish this activity. It closes the startup dialog and switches the parent to
    // tab 0, checking radio_button0 so the tab bar matches.
    @Override
    public void onBackPressed() {
        if (dialog != null) {
            dialog.dismiss();
        }
        MainTabActivity tabActivity = (MainTabActivity) getParent();
        tabActivity.getTabHost().setCurrentTab(0);
        tabActivity.radioGroup.check(R.id.radio_button0);
    }
}
