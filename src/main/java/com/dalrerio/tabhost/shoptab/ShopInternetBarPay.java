/*
 * Shows the cart received from the goods screen and lets the user delete items or change them
 * through the adapter, keeping the points total in price. Leaving by back press or the back button
 * returns the current list as the "list" result. Paying runs a chain of requests: the password
 * dialog shows payDialog and calls checkIsLogin, which decides whether to attach an "extra" value.
 * getOrder then submits the goods for an order id, and pay charges price with the password. After
 * a successful charge, user info is refreshed and backToGoods reopens the goods screen. Each
 * failure branch dismisses payDialog.
 */
package com.dalrerio.tabhost.shoptab;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalrerio.R;
import com.dalrerio.adapter.ShopInternetBarPayAdapter;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.info.ShopInternetGoodsBean;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.ToastHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Map;

import net.sourceforge.simcpux.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInternetBarPay extends BaseActivity implements View.OnClickListener {
    private LinearLayout llBack;
    private RecyclerView recyclerView;
    private ShopInternetBarPayAdapter adapter;
    private AsyncHttpClient client;
    ArrayList<ShopInternetGoodsBean> shopList;
    private ProgressDialog payDialog;
    private String oid;
    private TextView tvTotalMoney, tvRestMoney, tvPay;
    /**
     * restPrice is the spendable balance (amount minus frozen amount) read once at creation; price
     * is the cart total used by the pay check and sent in the pay request.
     */
    private int restPrice, price;

    PayReq req;
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    Map<String, String> resultunifiedorder;
    StringBuffer sb;

    // 商户PAY_URL参数
    public static final String PAY_URL = "https://api.shop.example:1061/api/wxpay.pay";
    private static final String TAG = "MicroMsg.SDKSample.PayActivity";

    static Data data;
    private String number = "1";
    private int index = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_internet_bar_pay);
        // Must be read before initView, because initView builds the adapter from shopList.
        shopList = (ArrayList<ShopInternetGoodsBean>) getIntent().getSerializableExtra("shop");
        // initView runs before countPrice and the listener setup, since those use tvTotalMoney and
        // the adapter it creates.
        initView();
        req = new PayReq();
        sb = new StringBuffer();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        countPrice(shopList);
        adapter.setOnItemClickListener(new ShopInternetBarPayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                show(position);
            }
        });
        adapter.setOnShopChangeListener(new ShopInternetBarPayAdapter.OnShoppingCartChangeListener() {
            @Override
            public void onDataChange(int price) {
                // The adapter reports a new total after in-list changes; storing it in the field
                // keeps the balance check and the pay request in step with what is shown.
                ShopInternetBarPay.this.price = price;
                tvTotalMoney.setText(price+"点");
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same sum as on the goods screen, without the item count: quantity times sale price, summed
     * over the list.
     */
    private void countPrice(ArrayList<ShopInternetGoodsBean> shopList) {
        price=0;
        for (int i = 0; i <shopList.size() ; i++) {
            int salePrice=shopList.get(i).getSalePrice();
            price=(shopList.get(i).getNum()*salePrice)+price;
        }
        tvTotalMoney.setText(price+"点");
    }

    private void initView() {
        payDialog=new ProgressDialog(this);
        payDialog.setMessage("正在支付中...");
        client=HttpUtil.getAsyncHttpClient();
        // With amount 100 and frozen amount 30 this is 70; it is not refreshed while this screen
        // stays open.
        restPrice = DeviceUtil.getUserInfo().getAmount()-DeviceUtil.getUserInfo().getFrozenAmount();
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        tvPay= (TextView) findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);
        tvTotalMoney= (TextView) findViewById(R.id.tv_total_price);
        tvRestMoney= (TextView) findViewById(R.id.tv_rest_price);
        tvRestMoney.setText(String.valueOf(restPrice));
        llBack= (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        adapter = new ShopInternetBarPayAdapter(shopList, this);
    }

    /**
     * position is captured when the item is tapped and used only when the user confirms.
     */
    private void show(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否确认删除？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Removes by index from shopList, then recounts from the adapter's list
                        // and redraws every row.
                        shopList.remove(position);
                        countPrice(adapter.getShopList());
                        adapter.notifyDataSetChanged();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns the edited cart with RESULT_OK; the goods screen's onActivityResult for request code
     * 0 replaces its cart with it.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("list",adapter.getShopList());
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                Intent intent=new Intent();
                intent.putExtra("list",adapter.getShopList());
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_pay:
                // A zero total blocks payment. Otherwise the total is compared with the balance: a
                // total of 80 against a balance of 70 shows the insufficient-balance toast.
                if (price == 0) {
                    ToastHelper.getInstance()._toast("购物车不能为空");
                } else if (price > restPrice) {
                    ToastHelper.getInstance()._toast("余额不足");
                } else {
                    showPayDialog();
                }
                break;
        }
    }

    private void showPayDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.edit_text, null);
        final EditText etNum = (EditText) view.findViewById(R.id.et_num);
        final TextInputLayout tiPwd = (TextInputLayout) view.findViewById(R.id.til_pwd);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setView(view);
        builder.setCancelable(false);
        // The positive button starts with no listener and gets one after show(), because getButton
        // returns the button only once the dialog is shown. This also keeps the dialog open when
        // the password is empty.
        builder.setPositiveButton("确认", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pwd = etNum.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    tiPwd.setError("密码不能为空");
                    tiPwd.setErrorEnabled(true);
                } else {
                    tiPwd.setErrorEnabled(false);
                    payDialog.show();
                    // The progress dialog stays up across the whole request chain; each later step
                    // dismisses it on its own exit path.
                    checkIsLogin(pwd);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the session id and uses the reply only to choose the pcNo passed to getOrder; any
     * parsed reply leads on to getOrder.
     */
    private void checkIsLogin(final String pwd) {
        JSONObject object=new JSONObject();
        try {
            object.put("session_id",DeviceUtil.getSessionId());
            StringEntity entity=new StringEntity(object.toString(),"UTF-8");
            client.post(this, "https://api.shop.example:1061/api/user.lastqrcode", entity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode==200) {
                        int success = response.optInt("success");
                        int total = response.optInt("total");
                        // With a reply error or total 0 the order is placed without an "extra"
                        // value.
                        if (success==0&&total!=0) {
                            int mid = response.optJSONObject("data").optInt("mid");
                            int condition = response.optJSONObject("data").optInt("condition");
                            String pcNo = response.optJSONObject("data").optString("extra");
                            // The "extra" value is attached only when condition is 2 and the
                            // reply's mid matches the first cart item's store. For example, reply
                            // mid 7 with condition 2 and a cart starting with mid 7 passes it on;
                            // any other combination passes null.
                            if (condition==2) {
                                int currMid=shopList.get(0).getMid();
                                if (currMid==mid) {
                                    getOrder(pwd, pcNo);
                                }else {
                                    getOrder(pwd, null);
                                }
                            }else {
                                getOrder(pwd, null);
                            }
                        }else {
                            getOrder(pwd, null);
                        }
                    }else {
                        // A non-200 reply ends the chain silently, without a toast.
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    ToastHelper.getInstance()._toast("获取数据失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends session_id, an optional "extra", and a goods array of {id, mid, total}, where total is
     * each item's quantity; a success reply carries the order_id used by pay.
     */
    private void getOrder(final String pwd, String pcNo) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("session_id", DeviceUtil.getSessionId());
            // isEmpty covers both null and an empty string, so in either case the key is left out.
            if (!TextUtils.isEmpty(pcNo)) {
                object.put("extra", pcNo);
            }
            for (int i = 0; i < shopList.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("id", shopList.get(i).getId());
                itemObject.put("mid", shopList.get(i).getMid());
                itemObject.put("total", shopList.get(i).getNum());
                array.put(itemObject);
            }
            object.put("goods", array);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            client.post(this, "https://app.shop.example/index.php/Cart/submitGoodsInfo", entity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200) {
                        int success = response.optInt("success");
                        if (success == 0) {
                            String oid = response.optString("order_id");
                            pay(oid, pwd);
                        } else {
                            if (payDialog != null) {
                                payDialog.dismiss();
                            }
                            // The server's message explains why the order was refused; payDialog
                            // is already dismissed, so the user can retry.
                            String msg = response.optString("message");
                            ToastHelper.getInstance()._toast(msg);
                        }
                    } else {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Charges the current price field together with the order id and the password entered in the
     * dialog.
     */
    private void pay(String oid, final String pwd) {
        JSONObject object = new JSONObject();

        try {
            object.put("amount", price);
            object.put("session_id", DeviceUtil.getSessionId());
            object.put("order_id", oid);
            object.put("pay_password", pwd);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            client.post(this, "https://api.shop.example:1061/api/user.buy", entity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Dismissed before the status is checked, so every onSuccess path ends the
                    // progress display.
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    if (statusCode == 200) {
                        int success = response.optInt("success");
                        String message = response.optString("message");
                        if (success == 0) {
                            ToastHelper.getInstance()._toast(message);
                            // 余额已变：重新获取用户信息后再回到商品页（商品页关闭时会取消所有请求）
                            DeviceUtil.initUserInfo(ShopInternetBarPay.this, false, new DeviceUtil.UserLoginInterface() {
                                @Override
                                public void onSuccess(int code, JSONObject response) {
                                    // The refresh result is ignored; the goods screen is reopened
                                    // whether or not it succeeded.
                                    backToGoods();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    backToGoods();
                                }
                            });
                        } else {

                            // On a refused payment, only the server message is shown and the user
                            // stays on this screen.
                            ToastHelper.getInstance()._toast(message);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-visible progress dialog from outliving the activity
        // window.
        if (payDialog != null)
            payDialog.dismiss();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes this screen and any others above an existing goods screen
     * in the task. With the default launch mode the goods screen is recreated with the first
     * item's store id, so it reloads its goods and starts with an empty cart.
     */
    private void backToGoods() {
        Intent intent = new Intent(ShopInternetBarPay.this, ShopInternetBarGoods.class);
        intent.putExtra("mid", shopList.get(0).getMid());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
