/*
 * Shows the denominations of one game card category, lets the user pick a denomination and a
 * quantity, computes the amount to pay and hands the order to the payment screen. getInfo posts
 * the category code, fills infoList and priceList together, then writes the first denomination
 * into the price text. A chain of text watchers does the rest: a price change picks the matching
 * entry into index, a price or quantity change recomputes payAmount, and the pay text turns the
 * buy button on or off. initView must run before textWatcher, and both before getInfo, because the
 * watchers and the reply handler use the views and lists.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.info.GameCardInfo;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGamePointDetail extends Activity implements View.OnClickListener{
    private LinearLayout llBack,ll,llChoosePrice;
    private TextView tvGamePointDetailName,tvGamePointDetailPrice,tvGamePointDetailType,tvGamePointShouldPay;
    private EditText etGamePointDetailNum;
    private Button btnBuyPoint;
    /**
     * Category code, name and price arrive as Intent extras from the category list.
     */
    private String categoryCode,categoryName,categoryPrice;
    private ProgressDialog dialog;
    private String GAME_URL_NEXT = "https://game.cardshop.example/index.php/Recharge/step2";
    private List<GameCardInfo> infoList; //本地的面值-商品信息列表
    /**
     * Holds infoList.get(i).getParPrice() at index i, so a denomination found here gives the
     * position of its product in infoList.
     */
    private List<Integer> priceList; //面值信息
    /**
     * Position in infoList of the chosen denomination; it stays 0 until a price is matched.
     */
    private int index;
    /**
     * number starts at 1 so the first price shown gives a nonzero amount before the quantity field
     * is touched.
     */
    private int payAmount=0,price=0,number=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_game_point_detail);
        Intent intent = getIntent();
        categoryCode = intent.getStringExtra("code");
        categoryName = intent.getStringExtra("name");
        categoryPrice = intent.getStringExtra("price");
        initView();
        textWatcher();
        tvGamePointDetailName.setText(categoryName);
           getInfo();
    }

    private void textWatcher(){
        tvGamePointDetailPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Every non-empty price text, including the first one set by getInfo, reselects
              // index and recomputes the amount with the current quantity. Example: wjYuan 9 and
              // number 1 give 9.
              if(s != null && s.length() != 0){
                  // The price text is expected to be a whole number, because getInfo writes it
                  // from the rounded ParPrice.
                  price = Integer.parseInt(s.toString());
                  getPrice(price);
                  payAmount = infoList.get(index).getWjYuan() * number;
                  tvGamePointShouldPay.setText(String.valueOf(payAmount));
              }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etGamePointDetailNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty quantity counts as 0, which drives the amount to 0 and so disables the
                // buy button.
                if(s != null && s.length() != 0){
                    number = Integer.parseInt(s.toString());
                }else{
                    number = 0;
                }
                // Before the reply fills infoList there is no entry to price, so only number is
                // stored. Example: wjYuan 12 with quantity 3 shows 36.
                if(infoList.size() != 0){
                    payAmount = infoList.get(index).getWjYuan() * number;
                    tvGamePointShouldPay.setText(String.valueOf(payAmount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvGamePointShouldPay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Buying is allowed only when the amount text parses to a nonzero number.
                if(s.length() != 0 && !s.equals("") && Integer.parseInt(s.toString()) != 0){
                    btnBuyPoint.setEnabled(true);
                }else{
                    btnBuyPoint.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Sets index to the last position whose denomination equals price. The Integer element is
     * unboxed, so values are compared, not objects. Example: priceList [10,30,10] with price 10
     * gives 2. When nothing matches, index keeps its earlier value. This last-match choice agrees
     * with the lastIndexOf lookup used on buy.
     */
    private void getPrice(int price){
        for(int i=0;i<infoList.size();i++){
            if(priceList.get(i) == price){
                index = i;
            }
        }
    }
    /*
    获得面值
     */
    private void getInfo(){
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("CategoryCode",categoryCode);
            // Request body: the category code, isFetch 2 and the session id.
            json.put("isFetch",2);
            json.put("session_id", DeviceUtil.getSessionId());
            HttpEntity entity = new StringEntity(json.toString(), "UTF-8");
            dialog = new ProgressDialog(this);
            dialog = ProgressDialog.show(this, this.getString(R.string.app_tip), this.getString(R.string.getting_ready));
            client.post(LifeGamePointDetail.this,GAME_URL_NEXT,entity,"text/json",new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try{
                        //判断服务器请求成功
                        if (statusCode == 200 && response.getInt("statusCode") == 1) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectData = (JSONObject) jsonArray.get(i);
                                GameCardInfo info = new GameCardInfo();
                                info.setWjYuan(objectData.getInt("wjYuan"));
                                // ParPrice is rounded up to a whole value, e.g. 29.9 becomes 30;
                                // this rounded value is what priceList and the price text hold.
                                info.setParPrice((int)Math.ceil(objectData.getDouble("ParPrice")));
                                // AllowSale arrives here as a string and is parsed to int.
                                info.setAllowSale(Integer.parseInt(objectData.getString("AllowSale")));
                                info.setProductCode(objectData.getString("ProductCode"));
                                info.setSupplierID(objectData.getString("SupplierID"));
                                priceList.add(info.getParPrice());
                                infoList.add(info);
                                Log.e("LifeGamePointDetail",""+info.getParPrice());
                                }
                            if(priceList.size() != 0){
                                // Writing the first denomination fires the price watcher, which
                                // sets index, payAmount and the button state.
                                tvGamePointDetailPrice.setText(String.valueOf(priceList.get(0)));
                            }
                            dialog.dismiss();
                        }else {
                                dialog.dismiss();
                                Toast.makeText(LifeGamePointDetail.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(LifeGamePointDetail.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    // A failed request closes the screen after the toast, since nothing can be
                    // priced.
                    finish();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dialog.dismiss();
                    Toast.makeText(LifeGamePointDetail.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initView(){
        infoList = new ArrayList<GameCardInfo>();
        priceList = new ArrayList<Integer>();
        btnBuyPoint = (Button) findViewById(R.id.btn_buy_point);
        btnBuyPoint.setOnClickListener(this);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        llChoosePrice = (LinearLayout) findViewById(R.id.ll_choose_price);
        llChoosePrice.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        tvGamePointDetailName = (TextView) findViewById(R.id.tv_game_point_name);
        tvGamePointDetailPrice = (TextView) findViewById(R.id.tv_game_point_price);
        tvGamePointDetailType = (TextView) findViewById(R.id.tv_game_point_type);
        tvGamePointShouldPay = (TextView) findViewById(R.id.tv_should_pay_point);
        etGamePointDetailNum = (EditText) findViewById(R.id.et_game_point_num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll:
                InputMethodManager inputMethodManager= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background hides the keyboard opened by the quantity field.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                break;
            case R.id.ll_choose_price:
                // The chooser fragment is added only when denominations have loaded; otherwise a
                // toast says there are none to choose.
                if(priceList.size() != 0){
                    FragmentManager fragmentManager = getFragmentManager();
                    LifeGamePointDetailChoosePrice fragment = new LifeGamePointDetailChoosePrice();
                    Bundle bundle = new Bundle();
                    Log.e("LifeGamePointDetail",""+priceList.size());
                    // The cast holds because initView created priceList as an ArrayList; the
                    // fragment receives the list under "price".
                    bundle.putIntegerArrayList("price", (ArrayList<Integer>) priceList);
                    fragment.setArguments(bundle);
                    // The fragment is added into R.id.container with tag "chooseFragment" on top
                    // of the current layout, not in place of it.
                    fragmentManager.beginTransaction().add(R.id.container,fragment,"chooseFragment").commit();
                }else {
                    Toast.makeText(this,"没有面值可选",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_buy_point:
                // Buying needs a bound phone number in the user info; otherwise a toast asks the
                // user to bind one.
                if(DeviceUtil.getUserInfo().isHasTel()){
                    // Finds the product from the shown price text with lastIndexOf, the same
                    // last-match rule getPrice uses, so it picks the entry that priced the amount.
                    int i = priceList.lastIndexOf(Integer.parseInt(tvGamePointDetailPrice.getText().toString()));
                    GameCardInfo info = infoList.get(i);
                    Intent intent = new Intent(LifeGamePointDetail.this,LifeGamePointPay.class);
                    intent.putExtra("name",categoryName);
                    intent.putExtra("price",tvGamePointDetailPrice.getText().toString());
                    // number and amount are sent as ints, while price is sent as the displayed
                    // String.
                    intent.putExtra("number",number);
                    intent.putExtra("amount",payAmount);
                    intent.putExtra("ProductCode",info.getProductCode());
                    intent.putExtra("SupplierID",info.getSupplierID());
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"请绑定手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
