/*
 * Screen shown during an active session. It shows the merchant name, loads up to three ad images,
 * and offers top-up, ending the session, scan-to-pay, a red-packet page and two payment screens.
 * Every request goes through the shared asyncHttpClient and carries sessionId, which initView
 * reads; initView must run before any request. Scanning checks the account, opens the scanner,
 * decodes the QR key on the server, then either hands off to ScanPay or opens the prepay dialog,
 * whose success moves the parent tab host to the result tab. Top-up and ending the session both
 * post to braddmoney, told apart by the operation field (0 or 1), and both update the frozen
 * amount cached in DeviceUtil's user info.
 */
package com.dalrerio.tabhost.paytab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.alipay.PayDemoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scan.client.CaptureActivity;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.main.PayDialog;
import com.dalrerio.main.Reg_pay;
import com.dalrerio.main.ScanPay;
import com.dalrerio.pay.PayActivity;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.DialogListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTabAfter extends Activity implements View.OnClickListener {

    /**
     * Starts as the "oid" launch extra and is overwritten by the latest-order lookup in
     * showPayDialog; sent as order_id by both leave and top-up.
     */
    private String order_id;
    /**
     * Set in onCreate, recomputed in scan from the account profile, and passed to
     * PayDialog.showDialog by both dialogs.
     */
    private int amount_total; //点数总额用于判断是否可以进行交易

    /**
     * Created only when the prepay dialog is confirmed, and dismissed by that request's response
     * handlers.
     */
    private ProgressDialog progressDialog;
    private ImageView ivAD1, ivAD2, ivAD3, ivAddMoney, ivRedPackage, ivLeave;
    private TextView tvScanToPay, tvInternetBarName;
    private RelativeLayout rlPayAfter;
    private RelativeLayout rlEarnAfter;
    private RelativeLayout rlWeChatAfter;
    private RelativeLayout rlAliPayAfter;
    /**
     * Filled in parallel by getImgUrl, so index i of both lists belongs to the same ad entry; the
     * ad click cases read urlList by position.
     */
    private List<String> urlList, imgUrlList;
    /**
     * Read once in initView from the "db" preferences; every request body includes it.
     */
    private String sessionId;

    /**
     * Used by showPayDialog to fetch the latest order id before the top-up request.
     */
    private String checkUpUrl = "https://app.shopnet.example/index.php/Order/lastQROrder";
    private String userAll = "https://app.shopnet.example/index.php/User/all";
    /**
     * Decodes a scanned QR key into either a purchase response (TYPE "BUY") or the cafe and PC
     * data the prepay dialog needs.
     */
    private String brprepay_url_new = "https://wj.shopnet.example:1061/api/qr.dec";
    /**
     * Shared by leave (operation 1) and top-up (operation 0); both treat success code 0 as done.
     */
    private String braddmoney = "https://wj.shopnet.example:1061/api/user.braddmoney";
    /**
     * Starts a session from the prepay dialog; code -10 reopens that dialog with a password
     * required.
     */
    private String brprepay_url = "https://wj.shopnet.example:1061/api/user.brprepay";
    private String jsonRet = null;
    /**
     * One client from HttpUtil serves every request here, each posted with this activity as the
     * context.
     */
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_after_layout);
        initView();
        // The launching intent must carry an extras bundle, because the result of getExtras is
        // used without a null check.
        Bundle extras = this.getIntent().getExtras();
        order_id = extras.getString("oid");
        tvInternetBarName.setText(extras.getString("merchant_name"));
        // getInt returns 0 for a missing key, so a missing or zero "amount" falls back to the
        // cached user info; for example, amount 0 uses DeviceUtil.getUserInfo().getAmount().
        if (extras.getInt("amount") > 0) {
            amount_total = extras.getInt("amount");
        } else {
            amount_total = DeviceUtil.getUserInfo().getAmount();
        }
        // Called after initView, because the response callback writes into the lists and image
        // views that initView creates.
        getImgUrl();
    }

    /**
     * Binds every clickable view to this activity's onClick and creates the ad lists before any
     * request can fill them.
     */
    private void initView() {
        urlList = new ArrayList<>();
        imgUrlList = new ArrayList<>();
        ivAD1 = (ImageView) findViewById(R.id.iv_ad1);
        ivAD1.setOnClickListener(this);
        ivAD2 = (ImageView) findViewById(R.id.iv_ad2);
        ivAD2.setOnClickListener(this);
        ivAD3 = (ImageView) findViewById(R.id.iv_ad3);
        ivAD3.setOnClickListener(this);
        ivAddMoney = (ImageView) findViewById(R.id.iv_add_money);
        ivAddMoney.setOnClickListener(this);
        ivLeave = (ImageView) findViewById(R.id.iv_leave);
        ivLeave.setOnClickListener(this);
        ivRedPackage = (ImageView) findViewById(R.id.iv_red_package);
        ivRedPackage.setOnClickListener(this);
        tvScanToPay = (TextView) findViewById(R.id.tv_pay_scan);
        tvScanToPay.setOnClickListener(this);
        tvInternetBarName = (TextView) findViewById(R.id.tv_internet_bar_name);
        rlPayAfter = (RelativeLayout) findViewById(R.id.rl_pay_after);
        rlPayAfter.setOnClickListener(this);
        rlEarnAfter = (RelativeLayout) findViewById(R.id.rl_earn_after);
        rlEarnAfter.setOnClickListener(this);
        rlWeChatAfter = (RelativeLayout) findViewById(R.id.rl_we_chat_after);
        rlWeChatAfter.setOnClickListener(this);
        rlAliPayAfter = (RelativeLayout) findViewById(R.id.rl_ali_pay_after);
        rlAliPayAfter.setOnClickListener(this);

        sessionId = getSharedPreferences("db", Activity.MODE_PRIVATE).getString("session_id", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_scan:
                scan();
                break;
            case R.id.iv_add_money:
                // The first top-up dialog asks for no password; a password is required only after
                // the server answers -10.
                showPayDialog(false, 0);
                break;
            case R.id.iv_red_package:
                // The red-packet page opens in BActivity, which receives the page address and type
                // 3 as extras.
                Intent intent = new Intent(this, BActivity.class);
                intent.putExtra("url", "https://app.shopnet.example/index.php/Hongbao");
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.iv_leave:
                leave();
                break;
            case R.id.rl_pay_after:
                Toast.makeText(this, "攻城狮们正在努力奋斗中。敬请期待!", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_earn_after:
                Toast.makeText(this, "攻城狮们正在努力奋斗中。敬请期待!", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_we_chat_after:
                startActivity(new Intent(this, PayActivity.class));
                break;
            case R.id.rl_ali_pay_after:
                startActivity(new Intent(this, PayDemoActivity.class));
                break;
            // The ad lists fill asynchronously and may hold fewer than three entries, so each tap
            // is guarded by size; before the response arrives, taps do nothing.
            case R.id.iv_ad1:
                if (urlList != null && urlList.size() > 0) {
                    HttpUtil.jumpAd(this, urlList.get(0));
                }
                break;
            case R.id.iv_ad2:
                if (urlList != null && urlList.size() > 1) {
                    HttpUtil.jumpAd(this, urlList.get(1));
                }
                break;
            case R.id.iv_ad3:
                if (urlList != null && urlList.size() > 2) {
                    HttpUtil.jumpAd(this, urlList.get(2));
                }
                break;
        }
    }

    /**
     * Requests the after-pay ad set; each item in the response's "data" array must have "ad_img"
     * and "url".
     */
    private void getImgUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "app_afterpay_ad");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            asyncHttpClient.post(this, "https://app.shopnet.example/index.php/AInf", entity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("PayTabAfter", "" + response);
                    try {
                        JSONArray array = response.getJSONArray("data");
                        int leng = array.length();
                        // Appends every entry, but only indices 0 to 2 are displayed or clickable.
                        for (int i = 0; i < leng; i++) {
                            JSONObject object = array.getJSONObject(i);
                            imgUrlList.add(object.getString("ad_img"));
                            urlList.add(object.getString("url"));
                        }
                        if (imgUrlList.size() > 0 && imgUrlList.get(0) != null) {
                            // "ad_img" is a path and is appended to the site host before loading.
                            Picasso.with(PayTabAfter.this).load("https://app.shopnet.example" + imgUrlList.get(0)).fit().into(ivAD1);
                        }
                        if (imgUrlList.size() > 1 && imgUrlList.get(1) != null) {
                            Picasso.with(PayTabAfter.this).load("https://app.shopnet.example" + imgUrlList.get(1)).fit().into(ivAD2);
                        }
                        if (imgUrlList.size() > 2 && imgUrlList.get(2) != null) {
                            Picasso.with(PayTabAfter.this).load("https://app.shopnet.example" + imgUrlList.get(2)).fit().into(ivAD3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the account before opening the scanner, so an account missing payment setup or a
     * phone number never reaches the camera.
     */
    public void scan() {
        // The body is the JSON string built by getSessionIdPara.
        String sessionString = getSessionIdPara();
        StringEntity sessionEntity = null;
        try {
            sessionEntity = new StringEntity(sessionString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, userAll, sessionEntity, "text/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Acts only when "success" is the string "true"; any other value ends the
                    // handler with nothing shown.
                    if (response.getString("success").equals("true")) {
                        String pay = response.getString("has_pay_password");
                        String tel = response.getString("has_tel");
                        // The payment password is checked before the phone number, so an account
                        // missing both goes to Reg_pay first.
                        if (pay.equals("false")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayTabAfter.this);
                            builder.setMessage("请完善支付信息");
                            builder.setTitle("未完善支付信息");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent it = new Intent(PayTabAfter.this, Reg_pay.class);
                                    startActivity(it);
                                }
                            });
                            builder.create().show();
                        } else if (tel.equals("false")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayTabAfter.this);
                            builder.setMessage("请绑定手机号");
                            builder.setTitle("未绑定手机号");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // After phone binding, this activity finishes, so the user
                                    // does not return here.
                                    Intent it = new Intent(PayTabAfter.this, BindTelephone.class);
                                    startActivity(it);
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            Intent openCameraIntent = new Intent(PayTabAfter.this,
                                    CaptureActivity.class);
                            // Request code 0; onActivityResult does not check the code, only the
                            // result.
                            startActivityForResult(openCameraIntent, 0);
                            // Refreshes the spendable balance as amount minus frozen_amount, for
                            // example 100 − 30 = 70. It runs before any scan result can arrive, so
                            // the prepay dialog opened later sees this value.
                            amount_total = response.getJSONObject("profile").getInt("amount") - response.getJSONObject("profile").getInt("frozen_amount");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the "yes" button sends the end-session request (operation
     * 1) for the current order_id.
     */
    private void leave() {
        new AlertDialog.Builder(this)
                .setTitle("确认下机")
                .setMessage("确定下机吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            JSONObject obj_user = new JSONObject();
                            obj_user.put("operation", 1);
                            obj_user.put("session_id", sessionId);
                            obj_user.put("order_id", order_id);
                            StringEntity entity = new StringEntity(obj_user.toString(), "UTF-8");
                            asyncHttpClient.post(
                                    PayTabAfter.this, braddmoney, entity, "text/json",
                                    new JsonHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                                            try {
                                                // Here "success" is read as an int code (0 =
                                                // success), unlike scan, which compares it with the
                                                // string "true".
                                                int code = response.getInt("success");
                                                String message_user = "";
                                                // A missing "message" makes getString throw, which
                                                // lands in the catch below and shows the exception
                                                // text instead.
                                                if (response.getString("message") != null
                                                        && response.getString("message").trim().length() > 0) {
                                                    message_user = response.getString("message");
                                                }
                                                if (code == 0) {
                                                    Toast.makeText(PayTabAfter.this, "下机成功", Toast.LENGTH_SHORT).show();
                                                    // getParent is cast to MainTabActivity, so this
                                                    // activity must be hosted as a tab there; on success
                                                    // the view moves to tab index 2 and the cached
                                                    // frozen amount is reset to 0.
                                                    MainTabActivity parentAct = (MainTabActivity) getParent();
                                                    TabHost tabHost = parentAct.getTabHost();
                                                    tabHost.setCurrentTab(2);
                                                    DeviceUtil.getUserInfo().setFrozenAmount(0);
                                                } else {
                                                    Toast.makeText(PayTabAfter.this, "下机不成功" + message_user, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(PayTabAfter.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                            // Runs after the parsing and toasts, even when parsing
                                            // failed.
                                            super.onSuccess(statusCode, headers, response);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            // Shows the raw response body, which may be empty or
                                            // null for a network failure.
                                            Toast.makeText(PayTabAfter.this, responseString, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("否", null).show();
    }

    /**
     * isneedpwd and amount let the dialog reopen with the password field and the last amount after
     * the server answers -10.
     */
    private void showPayDialog(final boolean isneedpwd, final int amount) {
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void onClick(final int amount, final String payPwd, View v, Dialog alertDialog) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("session_id", sessionId);
                    StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                    // Two chained requests: the latest order id must arrive before the add-money
                    // post, because that post sends order_id.
                    asyncHttpClient.post(PayTabAfter.this, checkUpUrl, entity, "text/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // If "data" or "oid" is missing, the exception skips the add-money
                                // post and the user sees nothing.
                                order_id = response.getJSONObject("data").getString("oid");
                                JSONObject obj_user = new JSONObject();
                                obj_user.put("operation", 0);
                                obj_user.put("amount", amount);
                                if (isneedpwd) {
                                    obj_user.put("password", payPwd);
                                }
                                obj_user.put("session_id", sessionId);
                                obj_user.put("order_id", order_id);
                                StringEntity entity = new StringEntity(obj_user.toString(), "UTF-8");
                                asyncHttpClient.post(PayTabAfter.this, braddmoney, entity, "text/json", new JsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        Log.e("add2", response.toString());
                                        String message_user = response.optString("message");
                                        // optInt and optString return 0 and "" for missing keys,
                                        // so a response without "success" takes the code 0 branch.
                                        int code = response.optInt("success");
                                        if (code == 0) {
                                            // The toast quotes half a currency unit per point; for
                                            // example, 20 points shows 10.0.
                                            Toast.makeText(PayTabAfter.this, "续费成功！您交了" + amount + "点共" + amount * 0.5 + "元人民币", Toast.LENGTH_LONG).show();
                                            // Adds the top-up to the cached frozen total; for
                                            // example, 30 frozen plus 20 gives 50.
                                            DeviceUtil.getUserInfo().setFrozenAmount(DeviceUtil.getUserInfo().getFrozenAmount() + amount);
                                        } else if (code == -10) {
                                            // Code -10 reopens the dialog with the password
                                            // required and the same amount.
                                            showPayDialog(true, amount);
                                        } else {
                                            Toast.makeText(PayTabAfter.this, "续费不成功！" + message_user, Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // Network failures of the add-money post show nothing to
                                        // the user.
                                        super.onFailure(statusCode, headers, responseString, throwable);

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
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
        };

        PayDialog.showDialog(this, dialogListener, amount_total, isneedpwd, amount);
    }


    //  扫描支付
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            if (scanResult == null || scanResult.toLowerCase().indexOf("shopnet.example/qr/") == -1) {
                Toast.makeText(PayTabAfter.this, "请读取正确的支付二维码,扫描结果是：" + scanResult, Toast.LENGTH_LONG).show();
            } else {
                // Real-name status comes from cached user info; without it, no request is sent.
                boolean hasRealName = DeviceUtil.getUserInfo().isHasIDNum();
                if (hasRealName) {
                    // The key is everything after the first '?', for example "…/qr/?abc" gives
                    // "abc"; with no '?', indexOf returns -1 and the whole text becomes the key.
                    final String qrKey = scanResult.substring(scanResult.indexOf("?") + 1, scanResult.length());
                    Log.e("scanresult", scanResult);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", qrKey);
                        jsonObject.put("session_id", sessionId);

                        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                        // A TYPE of "BUY" hands the raw response and the key to ScanPay and
                        // finishes this screen; any other response opens the prepay dialog with
                        // it.
                        asyncHttpClient.post(this, brprepay_url_new, entity, "text/json", new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // A null response or a missing TYPE also goes to the prepay
                                    // dialog, which later reads "WXID" and "pcNO" from that
                                    // object.
                                    if (response == null || !response.has("TYPE") || !response.get("TYPE").equals("BUY")) {
                                        showPrepayDialog(scanResult, response, false, 0);
                                    } else {
                                        Intent myIntent = new Intent();
                                        myIntent.putExtra("scanResult", response.toString());
                                        myIntent.putExtra("uuid", qrKey);
                                        myIntent.setClass(PayTabAfter.this, ScanPay.class);
                                        startActivity(myIntent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Called when the error body is not JSON; shows the status code and
                            // raw text.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Toast.makeText(PayTabAfter.this, "服务器错误(" + statusCode + "):" + responseString, Toast.LENGTH_SHORT).show();
                            }

                            // Called when the error body is JSON; shows its "message", or nothing
                            // after the colon when there is no body.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                Toast.makeText(PayTabAfter.this, "服务器错误(" + statusCode + "):" + (errorResponse == null ? "" : errorResponse.optString("message")), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PayTabAfter.this, "还未实名认证,请实名认证", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    // 构造只含 session_id 的 JSON 参数
    public String getSessionIdPara() {
        return "{\"session_id\":\"" + sessionId + "\"}";
    }

    /**
     * On confirm, shows a progress dialog and posts the key, amount, optional password, session,
     * cafe id (from "WXID") and PC number (from "pcNO") to start a session.
     */
    private void showPrepayDialog(final String scanResult, final JSONObject jsonObject, final boolean isneedpwd, final int amount) {
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void onClick(final int amount, final String payPwd, View mView, Dialog mDialog) {
                try {
                    progressDialog = ProgressDialog.show(
                            PayTabAfter.this, "请稍候", "正在上机..");
                    // Cancelable, so the user can close the spinner while the request is still
                    // running.
                    progressDialog.setCancelable(true);
                    // Recomputes the key the same way as onActivityResult, from the text after the
                    // first '?'.
                    final String qrKey = scanResult.substring(
                            scanResult.indexOf("?") + 1, scanResult.length());
                    JSONObject obj_user = new JSONObject();

                    obj_user.put("key", qrKey);
                    obj_user.put("amount", amount);
                    // The password is sent only when non-empty, unlike top-up, which uses the
                    // isneedpwd flag.
                    if (payPwd != null && payPwd.length() > 0) {
                        obj_user.put("password", payPwd);
                    }
                    obj_user.put("session_id", sessionId);
                    // If the decode response lacks "WXID" or "pcNO", the exception skips the post,
                    // and the catch dismisses the progress dialog.
                    obj_user.put("cafe_id", jsonObject.getString("WXID"));
                    obj_user.put("PCNO", jsonObject.getString("pcNO"));
                    StringEntity entity = new StringEntity(obj_user.toString(), "UTF-8");
                    asyncHttpClient.post(PayTabAfter.this, brprepay_url, entity,
                            "text/json", new JsonHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        String message_user = response.getString("message");
                                        int code = response.getInt("success");
                                        // On code 0, shows the server message, sends the new order
                                        // id, merchant name and amount_total to the result tab,
                                        // then adds the entered amount to the cached frozen total.
                                        if (code == 0) {
                                            Toast.makeText(PayTabAfter.this,message_user,Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Bundle extras = new Bundle();
                                            String return_order_id = response.getString("order_id");
                                            extras.putString("oid", return_order_id);
                                            extras.putString("merchant_name", response.getString("merchant_name"));
                                            // Passes amount_total, not the amount just entered, as
                                            // the "amount" extra.
                                            extras.putInt("amount", amount_total);
                                            jump2PayResult(extras);
                                            UserInfo userInfo = DeviceUtil.getUserInfo();
                                            userInfo.setFrozenAmount(userInfo.getFrozenAmount() + amount);
                                        } else if (code == -10) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            showPrepayDialog(scanResult, jsonObject, true, amount);
                                        } else {
                                            Toast.makeText(PayTabAfter.this,message_user,Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A missing "message", "success", "order_id" or
                                        // "merchant_name" lands here, so the spinner is still
                                        // closed.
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
        PayDialog.showDialog(this, dialogListener, amount_total, isneedpwd, amount);
    }

    /**
     * Puts the extras on the parent's payIntent before switching to tab index 5, so they are
     * already attached when that tab is selected; like leave, it requires MainTabActivity as the
     * parent.
     */
    private void jump2PayResult(Bundle extras) {
        MainTabActivity parentAct = (MainTabActivity) getParent();
        parentAct.payIntent.putExtras(extras);
        TabHost tabHost = parentAct.getTabHost();
        tabHost.setCurrentTab(5);
    }
}
