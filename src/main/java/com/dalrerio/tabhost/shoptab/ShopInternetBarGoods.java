/*
 * Loads the goods of one store from the server, shows them in a RecyclerView, and collects the
 * items the user taps into a cart. The store id comes from the "mid" intent extra. The cart
 * (shopList) and its totals (amount, price) are shared by the item-click handler, countPrice and
 * the commit button. Commit sends the cart to ShopInternetBarPay with request code 0. The edited
 * cart comes back in the "list" extra, replaces shopList, and the totals are counted again.
 */
package com.dalrerio.tabhost.shoptab;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.ShopInternetBarGoodsAdapter;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.info.ShopInternetGoodsBean;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.ToastHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInternetBarGoods extends BaseActivity implements View.OnClickListener {
    private LinearLayout llBack;
    /**
     * Every goods item parsed from the response, in server order; adapter positions index straight
     * into this list.
     */
    private ArrayList<ShopInternetGoodsBean> list;
    private ShopInternetBarGoodsAdapter adapter;
    private AsyncHttpClient client;
    private RecyclerView recyclerView;
    private RelativeLayout rlContainer;
    private TextView tvTotalPrice,tvGoodsNum,tvCommit;
    /**
     * Cart totals written only by countPrice: amount is the sum of quantities and price the sum of
     * quantity times sale price; commit reads amount to refuse an empty cart.
     */
    private int amount,price;
    /**
     * The cart; a tap adds the same bean object held in list, not a copy, so beans are shared
     * between both lists until the pay screen returns its own list.
     */
    private ArrayList<ShopInternetGoodsBean> shopList;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_internet_bar_goods);
        // Falls back to 0 when the caller gave no "mid" extra.
        int storeId = getIntent().getIntExtra("mid", 0);
        // initView must run first because the request callback in initData uses client, list,
        // shopList and recyclerView.
        initView();
        initData(storeId);
    }

    private void initView() {
        client = HttpUtil.getAsyncHttpClient();
        list=new ArrayList<>();
        shopList=new ArrayList<>();
        llBack= (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        rlContainer= (RelativeLayout) findViewById(R.id.rl_container);
        tvTotalPrice= (TextView) findViewById(R.id.tv_total_price);
        tvGoodsNum= (TextView) findViewById(R.id.tv_goods_num);
        tvCommit= (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void initData(int storeId) {
        JSONObject object=new JSONObject();
        try {
            object.put("mid", storeId);
            StringEntity stringEntity=new StringEntity(object.toString(),"UTF-8");
            // The response arrives asynchronously; until it does, the RecyclerView has no adapter
            // and shows nothing.
            client.post(this, "https://app.shop.example/index.php/Netbar/getgoodsinfo", stringEntity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // optInt yields 0 when "success" is absent, so a 200 response without that key
                    // is treated as success.
                    int success = response.optInt("success");
                    if (statusCode == 200 && success == 0) {
                        JSONArray array = response.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // getString and getDouble throw when "picture" or "price" is
                                    // missing; the per-item catch skips only that item and the
                                    // loop goes on, while opt* fields default to 0 or an empty
                                    // string.
                                    JSONObject goodsObject = (JSONObject) array.get(i);
                                    ShopInternetGoodsBean bean = new ShopInternetGoodsBean();
                                    bean.setCategory_id(goodsObject.optInt("category_id"));
                                    bean.setId(goodsObject.optInt("id"));
                                    bean.setCode(goodsObject.optString("code"));
                                    bean.setName(goodsObject.optString("name"));
                                    // The server sends a relative path, which is prefixed with the
                                    // image host here.
                                    bean.setPicture("https://img.shop.example" + goodsObject.getString("picture"));
                                    bean.setPrice(goodsObject.getDouble("price"));
                                    bean.setEnable(goodsObject.optInt("enable"));
                                    bean.setMid(goodsObject.optInt("mid1"));
                                    // The server's "num" becomes the item limit, while the cart
                                    // quantity always starts at 1.
                                    bean.setLimit(goodsObject.optInt("num"));
                                    bean.setNum(1);
                                    bean.setSalePrice(goodsObject.optInt("sale_price"));
                                    list.add(bean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Built only after the whole array is parsed; when "data" is missing,
                            // no adapter is set at all.
                            adapter = new ShopInternetBarGoodsAdapter(list, ShopInternetBarGoods.this);
                            adapter.setOnItemClickListener(new ShopInternetBarGoodsAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Duplicates are detected by id with a linear scan: with ids 3
                                    // and 5 in the cart, tapping the item with id 5 shows a toast
                                    // and leaves the cart and totals unchanged.
                                    for (ShopInternetGoodsBean bean : shopList) {
                                        if (bean.getId() == list.get(position).getId()) {
                                            ToastHelper.getInstance()._toast("该商品已经添加");
                                            return;
                                        }
                                    }
                                    ToastHelper.getInstance()._toast("添加成功");
                                    shopList.add(list.get(position));
                                    // Recounts the whole cart: adding a new item with sale_price
                                    // 20 (quantity 1) raises amount by 1 and price by 20.
                                    countPrice(shopList);
                                }
                            });
                            recyclerView.setLayoutManager(new LinearLayoutManager(ShopInternetBarGoods.this));
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastHelper.getInstance()._toast("网络连接失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, used by the commit button, is handled; the result code is not
        // checked.
        switch (requestCode) {
            case 0:
                shopList.clear();
                // The cart reference is replaced by the list the pay screen returned, so the goods
                // list and the cart no longer share bean objects.
                shopList= (ArrayList<ShopInternetGoodsBean>) data.getSerializableExtra("list");
                countPrice(shopList);
                break;
        }
    }

    /**
     * Recomputes from scratch. For example, items with quantity 2 at sale price 10 and quantity 1
     * at sale price 5 give amount 3 and price 25, shown as "25点".
     */
    private void countPrice(ArrayList<ShopInternetGoodsBean> shopList) {
        amount=0;
        price=0;
        for (int i = 0; i <shopList.size() ; i++) {
            amount=shopList.get(i).getNum()+amount;
            int salePrice=shopList.get(i).getSalePrice();
            price=(shopList.get(i).getNum()*salePrice)+price;
        }
        tvGoodsNum.setText(String.valueOf(amount));
        tvTotalPrice.setText(price+"点");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_commit:
                // Login is checked before the cart, so a logged-out user sees the login prompt
                // even with an empty cart.
                if (DeviceUtil.isLogin()) {
                    if (amount>0) {
                        Intent intent = new Intent(this, ShopInternetBarPay.class);
                        // The cart travels as a Serializable extra under "shop", which is the key
                        // ShopInternetBarPay reads.
                        intent.putExtra("shop", shopList);
                        startActivityForResult(intent, 0);
                    }else {
                        ToastHelper.getInstance()._toast("请添加商品后再来");
                    }
                }else {
                    ToastHelper.getInstance()._toast("请先登录");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request on the client from HttpUtil, with mayInterruptIfRunning true, so
        // the goods callback does not run against a destroyed screen.
        client.cancelAllRequests(true);
    }
}
