/*
 * Shows an order decoded from a scanned QR code and pays it with the entered payment password.
 * onCreate reads the scan JSON and a uuid from the launching Intent, looks up the views, then
 * fills them from the JSON. The confirm button parses the same JSON again in pay to build the
 * request body and posts it asynchronously. The response handler shows the server message and, on
 * success, moves to LifeGamePoint. payProgress is dismissed on each of these exit paths and in
 * onDestroy, when it has been set.
 */
package com.dalrerio.tabhost.paytab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalrerio.R;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.ToastHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付
 */

public class ScanPayCopy extends Activity implements View.OnClickListener {
    private TextView tvProductName, tvProductPoint, tvProductPrice, tvOrderId, tvType;//商品名称/商品价格/订单号
    private Button btnConfirm;
    private LinearLayout llBack;
    private ProgressDialog payProgress;

    private EditText etPayPwd;//支付密码
    private int index;
    /**
     * Created at field initialization with this activity as context; registration with the app id
     * happens later in onCreate.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);//向微信注册
    /**
     * Parsed twice: by initData for display and by pay for the request, so both read the same
     * keys, AMOUNT and OID.
     */
    private String scanResult;//扫码后返回的结果
    /**
     * Comes from the launching Intent and is sent only for orders whose TYPE is BUY.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_pay);
        Intent intent = getIntent();
        scanResult = intent.getStringExtra("scanResult");
        uuid = intent.getStringExtra("uuid");
        msgApi.registerApp("YOUR_WX_APP_ID");
        initView();
        // initView must run first because initData writes into the TextViews it looks up.
        initData(scanResult);
    }

    /**
     * 解析二维码中的数据
     */
    private void initData(String scanResult) {
        try {
            JSONObject json = new JSONObject(scanResult);
            // The price is AMOUNT times 0.5 as a double, so AMOUNT 300 shows ¥150.0 and 301 shows
            // ¥150.5, while the point line shows AMOUNT as the raw string. A missing key throws
            // JSONException at that step, and the views after it keep their layout text.
            tvProductPrice.setText("¥" + json.getLong("AMOUNT") * 0.5);
            tvProductPoint.setText("(万家币" + json.getString("AMOUNT") + "点)");
            tvOrderId.setText(json.getString("OID"));
            tvType.setText(json.getString("CAFE"));
            tvProductName.setText(json.getString("DESC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        tvProductPoint = (TextView) findViewById(R.id.tv_product_point);
        tvProductPrice = (TextView) findViewById(R.id.tv_product_price);
        tvOrderId = (TextView) findViewById(R.id.tv_order_no);
        tvType = (TextView) findViewById(R.id.tv_business_type);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        etPayPwd = (EditText) findViewById(R.id.et_pay_pwd);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            //支付密码的确定
            case R.id.btn_confirm:
                String passWord = etPayPwd.getText().toString();
                // Empty input only shows a toast; any other text, spaces included, is passed to
                // pay unchanged.
                if (passWord.equals("") || passWord.length() == 0) {
                    ToastHelper.getInstance()._toast("密码不能为空");
                } else {
                    pay(passWord);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 万家币支付
     */
    private void pay(String passWord) {
        AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
        final JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject(scanResult);
            // A BUY order also carries the uuid from the Intent; any other TYPE sends the same
            // four fields without it. A missing TYPE, AMOUNT or OID throws JSONException before
            // anything is posted.
            if (json.get("TYPE").equals("BUY")) {
                jsonObject.put("amount", json.getInt("AMOUNT"));
                jsonObject.put("order_id", json.getString("OID"));
                jsonObject.put("pay_password", passWord);
                jsonObject.put("session_id", DeviceUtil.getSessionId());
                jsonObject.put("uuid", uuid);
            } else {
                jsonObject.put("amount", json.getInt("AMOUNT"));
                jsonObject.put("order_id", json.getString("OID"));
                jsonObject.put("pay_password", passWord);
                jsonObject.put("session_id", DeviceUtil.getSessionId());
            }
            // The request body is the JSON text encoded as UTF-8.
            HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            asyncHttpClient.post(this, "https://api.shop.example:1061/api/user.buy", httpEntity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (payProgress != null) {
                        payProgress.dismiss();
                    }
                    // Only status 200 is handled here. success 0 means the payment went through;
                    // any other value shows the server message and keeps this screen open.
                    if (statusCode == 200) {
                        int success = response.optInt("success");
                        String message = response.optString("message");
                        if (success == 0) {
                            ToastHelper.getInstance()._toast(message == null ? "" : message);
                            Intent intent = new Intent(ScanPayCopy.this, LifeGamePoint.class);
                            // If LifeGamePoint is already in the task, CLEAR_TOP closes the
                            // activities above it, this one included; otherwise a new instance
                            // starts on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            ToastHelper.getInstance()._toast(message == null ? "" : message);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Every failure that reaches this overload gets the same generic network
                    // message.
                    ToastHelper.getInstance()._toast("网络连接失败，请重试。");
                    if (payProgress != null) {
                        payProgress.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException here means no request was sent.
            e.printStackTrace();
            if (payProgress != null) {
                payProgress.dismiss();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a shown dialog from outliving the activity's window.
        if (payProgress != null) {
            payProgress.dismiss();
        }
    }
}
