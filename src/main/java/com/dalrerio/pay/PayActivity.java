/*
 * Recharges points through WeChat Pay. The user types an amount, the activity posts it with the
 * session id to the payment server, and turns the returned prepay fields into a PayReq that it
 * hands to the WeChat app. The WeChat API is created and registered in onCreate, before the
 * response handler can call sendReq. A server rejection shows the server's message, network
 * failures show a retry toast, and the result text reports only whether WeChat could be opened,
 * not whether the payment went through.
 */
package com.dalrerio.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信充值：向服务器取得预支付数据，再通过微信发起支付
 */
public class PayActivity extends Activity implements View.OnClickListener {
    // 商户PAY_URL参数
    private static final String PAY_URL = "https://api.shop.example:1061/api/wxpay.pay";
    /**
     * Registered with the WeChat API in onCreate; the PayReq itself takes its appId from the
     * server's response, not from this constant.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI msgApi;
    private EditText etAmount;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        etAmount = (EditText) findViewById(R.id.et_amount);
        tvResult = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(APP_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_pay:
                // An empty field shows a prompt instead of sending a request.
                if (etAmount.length() == 0) {
                    Toast.makeText(this, "请输入充值点数", Toast.LENGTH_SHORT).show();
                } else {
                    getPrepay(Integer.parseInt(etAmount.getText().toString()));
                }
                break;
        }
    }

    /**
     * Builds the JSON body with session_id and amount, encodes it as UTF-8 and posts it
     * asynchronously; an amount of 50 is sent as "amount":50.
     */
    private void getPrepay(int amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("session_id", DeviceUtil.getSessionId(this));
            json.put("amount", amount);
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            HttpUtil.getAsyncHttpClient().post(this, PAY_URL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The server signals success with success equal to 0; a missing field defaults
                    // to -1 and counts as failure.
                    if (response.optInt("success", -1) != 0) {
                        Toast.makeText(PayActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each PayReq field is copied from the matching lower-case key in data, and
                    // the sign comes from the server; the client does not compute it.
                    JSONObject data = response.optJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = data.optString("appid");
                    req.partnerId = data.optString("partnerid");
                    req.prepayId = data.optString("prepayid");
                    req.packageValue = data.optString("package");
                    req.nonceStr = data.optString("noncestr");
                    req.timeStamp = data.optString("timestamp");
                    req.sign = data.optString("sign");
                    // sendReq only reports whether the request was handed to WeChat, so the text
                    // asks the user to finish the payment there.
                    if (msgApi.sendReq(req)) {
                        tvResult.setText("请在微信中完成支付");
                    } else {
                        tvResult.setText("支付未完成：无法调起微信支付");
                    }
                }

                // Both failure overloads, for a text error body and for a JSON error body, show
                // the same retry toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(PayActivity.this, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(PayActivity.this, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // A JSONException can only come from building the body, so it is logged and no request
            // is sent.
            e.printStackTrace();
        }
    }
}
