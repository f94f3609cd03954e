/*
 * Lets the user search shops by keyword and opens a tapped result on the navigation map. Tapping
 * the search label clears the shared result list and binds an empty adapter. For non-empty text it
 * then posts the keyword with the device location and session. The response is parsed into
 * StoreInfo objects appended to that same list, which is bound in a new adapter. Item taps read
 * that list by position. The client is kept in a field so onDestroy can cancel requests made from
 * this activity.
 */
package com.dalrerio.tabhost.hometab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.StoreInfoAdapter;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.map.NavMapActivity;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabSearch extends Activity implements AdapterView.OnItemClickListener {

    private LinearLayout llBack;
    private EditText etSearch;
    private ListView lvHomeTabSearch;

    private TextView tvSearch;
    private StoreInfoAdapter adapter;
    private List<StoreInfo> storeInfoList;

    private RelativeLayout rlEmpty;

    /**
     * Set on each search and read in onDestroy; it stays null until the first search, so the
     * cancel there is skipped when no search was made.
     */
    private AsyncHttpClient asyncHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tab_search);
        initView();
        // With no adapter or an empty one, rlEmpty is shown instead: before the first search and
        // after a search with no results.
        lvHomeTabSearch.setEmptyView(rlEmpty);
    }

    private void initView() {
        storeInfoList = new ArrayList<>();

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch = (EditText) findViewById(R.id.et_search);
        lvHomeTabSearch = (ListView) findViewById(R.id.lv_home_tab_search);
        lvHomeTabSearch.setOnItemClickListener(this);
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and rebinding first makes old results vanish even when the text is
                // empty and no request is sent.
                storeInfoList.clear();
                adapter = new StoreInfoAdapter(HomeTabSearch.this, storeInfoList);
                lvHomeTabSearch.setAdapter(adapter);
                if(etSearch.getText().toString().length() != 0 && !etSearch.getText().toString().equals("")){
                    getBusinessInfo(etSearch.getText().toString());
                }
            }
        });
    }

    /**
     * 根据商家名称获取相应商家列表信息
     * @param keyName  商家名称
     */

    String url = "https://app.shop.example/index.php/merchant/appList";
    /**
     * No failure callback is overridden, so a failed request leaves the list as the search tap
     * cleared it.
     */
    private void getBusinessInfo(String keyName) {
        asyncHttpClient = HttpUtil.getAsyncHttpClient();
        JSONObject object = new JSONObject();
        Map<String,String> map = DeviceUtil.getUserLocation(this);
        try {
            // org.json drops a key put with a null value, so a coordinate missing from the
            // location map is left out of the body.
            object.put("latitude", map.get("latitude"));
            object.put("longitude", map.get("longitude"));

            object.put("session_id", DeviceUtil.getSessionId());
            object.put("key", keyName);
            HttpEntity httpEntity = new StringEntity(object.toString(), "UTF-8");
            // Passing this activity as the request context is what lets cancelRequests in
            // onDestroy find the call.
            asyncHttpClient.post(this, url, httpEntity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("HomeTabSearch",""+response);
                    if(statusCode == 200 && response != null){
                        try {
                            if(response.getInt("success") == 0){
                                // A JSON null in data reads back as the string "null" through
                                // getString, so this skips the array parse when there are no
                                // results.
                                if(!response.getString("data").equals("null")){
                                    JSONArray array = response.getJSONArray("data");
                                    for(int i = 0; i < array.length(); i++){
                                        JSONObject object = (JSONObject) array.get(i);
                                        if (object != null) {
                                            StoreInfo storeInfo = new StoreInfo();
                                            String url = "";
                                            // The short image URL stays empty when logo is null or
                                            // blank; the raw logo and the large URL are set
                                            // regardless.
                                            if (!object.isNull("logo") && object.getString("logo").trim().length() > 0) {
                                                url = "https://app.shop.example" + object.getString("logo");
                                            }
                                            storeInfo.setStoreImgUrl(url);
                                            storeInfo.setStoreImgDefault(object.getString("logo"));
                                            storeInfo.setStoreImgLarge("https://img.shop.example"+ object.getString("logo"));
                                            storeInfo.setStoreName(object.getString("merchant_name"));
                                            // The label is 0.5 divided by rate, times ten,
                                            // truncated, then 折: rate 0.5 gives 10, rate 1 gives
                                            // 5, rate 0.3 gives 16.
                                            storeInfo.setStoreDiscount((int) ((0.5 / object.getDouble("rate")) * 10) + "折");
                                            storeInfo.setStoreLocation(object.getString("address"));
                                            storeInfo.setLatitude(object.getDouble("latitude"));
                                            storeInfo.setLongitude(object.getDouble("longitude"));
                                            if (!object.isNull("desc")) {
                                                storeInfo.setDesc(object.getString("desc"));
                                            }
                                            if (!object.isNull("distance")) {
                                                storeInfo.setDistance(object.getDouble("distance"));
                                            }
                                            // A missing key read with getString or getDouble
                                            // throws JSONException, caught below, which ends the
                                            // loop before the adapter is rebound.
                                            storeInfoList.add(storeInfo);
                                        }
                                    }
                                    adapter = new StoreInfoAdapter(HomeTabSearch.this,storeInfoList);
                                    lvHomeTabSearch.setAdapter(adapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes storeInfoList directly, which holds because every adapter here is built
        // over that same list.
        bundle.putSerializable("storeInfo", storeInfoList.get(position));
        Intent intent = new Intent(this, NavMapActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests made with this context; true lets a request already running be
        // interrupted.
        if(asyncHttpClient != null){
            asyncHttpClient.cancelRequests(this,true);
        }
    }
}
