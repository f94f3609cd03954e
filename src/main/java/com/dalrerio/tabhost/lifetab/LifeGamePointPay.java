/*
 * Shows an order summary taken from the launching Intent's extras and, on confirm, posts the
 * product code, supplier id, count and session id as JSON to a recharge endpoint. The response's
 * status field chooses the outcome: 0 shows an insufficient-balance toast, 1 forwards the returned
 * data string to ScanPayCopy, and any other value does nothing. The WeChat API object is created
 * when the activity is constructed and registered in onCreate. Views are bound in initView, which
 * has to run before the summary text is filled in.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalrerio.R;
import com.dalrerio.tabhost.paytab.ScanPayCopy;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeGamePointPay extends Activity implements View.OnClickListener {

    /**
     * Built at instance construction with the activity as context; it is registered with an app id
     * in onCreate.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    private LinearLayout llBack;

    /**
     * amount and number come from int extras and fall back to 0 when the extra is missing.
     */
    private int amount, number, index;
    private String name, price;

    /**
     * Read from the "SupplierID" and "ProductCode" extras and sent unchanged in the pay request;
     * getStringExtra gives null if either is absent.
     */
    private String supplierID, productCode;

    private TextView tvPayPointName, tvPayPointPrice, tvPayPointNumber;
    private TextView tvShouldPayPrice, tvPayPointDalrerio;
    private EditText etPayPwd;
    private Button btnConfirm;

    private String GAME_URL_Pay = "https://game.shop.example/index.php/Recharge/step3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_game_point_pay);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        price = intent.getStringExtra("price");
        number = intent.getIntExtra("number", 0);
        amount = intent.getIntExtra("amount", 0);

        supplierID = intent.getStringExtra("SupplierID");
        productCode = intent.getStringExtra("ProductCode");

        // Must come before the setText calls below, which use the fields this method assigns.
        initView();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");//微信分享平台，注册APP ID

        tvPayPointName.setText(name);
        tvPayPointPrice.setText(price);
        tvPayPointNumber.setText(String.valueOf(number));
        // Integer division shows half the amount rounded down, so an amount of 7 shows 3 and 0
        // shows 0, while the next line shows the full amount.
        tvShouldPayPrice.setText(String.valueOf(amount / 2));
        tvPayPointDalrerio.setText(String.valueOf(amount));

    }

    private void initView() {
        tvPayPointName = (TextView) findViewById(R.id.tv_pay_point_name);
        tvPayPointPrice = (TextView) findViewById(R.id.tv_pay_point_price);
        tvPayPointNumber = (TextView) findViewById(R.id.tv_pay_point_number);
        tvPayPointDalrerio = (TextView) findViewById(R.id.tv_pay_point_dalrerio);
        tvShouldPayPrice = (TextView) findViewById(R.id.tv_should_pay_price);
        etPayPwd = (EditText) findViewById(R.id.et_pay_pwd);

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back row finishes this activity; the confirm button sends the payment request.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_confirm:
                commitPay();
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a fresh JSON body and sends it as a UTF-8 "text/json" POST; only the
     * JSONObject form of onSuccess is handled, so other response shapes produce no visible result.
     */
    private void commitPay() {
        AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
        JSONObject object = new JSONObject();
        try {
            object.put("ProductCode", productCode);
            object.put("SupplierID", supplierID);
            object.put("num", number);
            // The session id is read from DeviceUtil at the moment of the tap, tying the request
            // to the current login.
            object.put("session_id", DeviceUtil.getSessionId());

            HttpEntity httpEntity = new StringEntity(object.toString(), "UTF-8");
            asyncHttpClient.post(this, GAME_URL_Pay, httpEntity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A missing or non-integer status throws JSONException, which is caught
                        // below, so the user sees nothing.
                        int state = response.getInt("status");
                        switch (state) {
                            case 0:
                                Toast.makeText(LifeGamePointPay.this, "余额不足", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                // On status 1 the "data" string is passed as the "scanResult"
                                // extra; this activity is not finished, so back returns to the
                                // summary.
                                String data = response.getString("data");
                                Intent intent = new Intent(LifeGamePointPay.this, ScanPayCopy.class);
                                intent.putExtra("scanResult", data);
                                startActivity(intent);
                                break;
                            default:
                                break;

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
}
