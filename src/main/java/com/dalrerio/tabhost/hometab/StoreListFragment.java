/*
 * Loads the first page of nearby shops once a location fix arrives and lists them, opening the
 * navigation map on tap. init registers a listener on the app-wide location client, configures it
 * and starts it. The first usable fix calls initList, then stops the client and unregisters the
 * listener. initList posts coordinates, accuracy data, paging values and, when logged in, the
 * session id. It parses the reply into storeInfoList, scrolls the activity's scroll view to the
 * top and binds a new adapter. onDestroyView stops and unregisters the client if no fix came
 * first.
 */
package com.dalrerio.tabhost.hometab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private View view;
    private ListView lvStore;
    private StoreInfoAdapter adapter;
    private List<StoreInfo> storeInfoList;

    /**
     * Spinner view shown while the request runs and hidden in both the success and the failure
     * callback.
     */
    private View loading;
    private ScrollView scrollView;

    private LocationClient mLocClient;
    /**
     * Created once with the fragment, so unRegisterLocationListener receives the same instance
     * that init registered.
     */
    private MyLocationListener locationListener = new MyLocationListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_page_store_listview, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        storeInfoList = new ArrayList<>();
        lvStore = (ListView) view.findViewById(R.id.lv_store);
        lvStore.setOnItemClickListener(this);
        loading = view.findViewById(R.id.loading);
        // Looked up in the host activity's layout, not the fragment's, so the activity must
        // contain R.id.scrollview.
        scrollView = (ScrollView) getActivity().findViewById(R.id.scrollview);

        mLocClient = ApplicationConfig.getInstance().getmLocClient();
        // The listener is registered and the options are set before start, so the first fix uses
        // these options and reaches this fragment.
        mLocClient.registerLocationListener(locationListener);
        initLocation();
        mLocClient.start();
    }

    /**
     * It appends to storeInfoList without clearing it, which is why the listener unregisters after
     * its first call.
     */
    private void initList(BDLocation location) {
        try {
            loading.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
            JSONObject objUser = new JSONObject();
            // Users who are not logged in get the list without a session id.
            if(DeviceUtil.isLogin()){
                objUser.put("session_id", DeviceUtil.getSessionId());
            }
            objUser.put("latitude", String.valueOf(location.getLatitude()));
            objUser.put("longitude", String.valueOf(location.getLongitude()));
            objUser.put("location_type", location.getLocType());
            objUser.put("radius", location.getRadius());
            // First page only: offset 0 and at most 20 rows; no later page is requested here.
            objUser.put("start","0");
            objUser.put("limit","20");
            HttpEntity stringEntity = new StringEntity(objUser.toString(), "UTF-8");

            String url = "https://app.shop.example/index.php/Merchant/appList";
            asyncHttpClient.post(view.getContext(), url, stringEntity, "text/json",
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Failure only hides the spinner, and the list stays empty.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            Log.d("StoreListFragment",""+response);
                            loading.setVisibility(View.GONE);
                            if(statusCode == 200 && response != null){
                                try {
                                    // data is read as an array without a null check, so a JSON
                                    // null there throws JSONException, caught below, and no
                                    // adapter is set.
                                    if(response.getInt("success") == 0){
                                        JSONArray array = response.getJSONArray("data");
                                        for(int i = 0; i < array.length(); i++){
                                            JSONObject object = (JSONObject) array.get(i);
                                            if (object != null) {
                                                StoreInfo storeInfo = new StoreInfo();
                                                String url = "";
                                                if (!object.isNull("logo") && object.getString("logo").trim().length() > 0) {
                                                    url = "https://app.shop.example" + object.getString("logo");
                                                }
                                                storeInfo.setStoreImgUrl(url);
                                                storeInfo.setStoreImgDefault(object.getString("logo"));
                                                storeInfo.setStoreImgLarge("https://img.shop.example"+ object.getString("logo"));
                                                storeInfo.setStoreName(object.getString("merchant_name"));
                                                // Same label rule: rate 0.25 gives 0.5 / 0.25 = 2,
                                                // times ten is 20, followed by 折.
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
                                                storeInfoList.add(storeInfo);
                                            }
                                        }
                                        // The list sits inside the activity's scroll view, so
                                        // after rows are added the page is scrolled back to its
                                        // top.
                                        scrollView.smoothScrollTo(0, 0);
                                        adapter = new StoreInfoAdapter(ApplicationConfig.getInstance(),storeInfoList);
                                        lvStore.setAdapter(adapter);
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
    public void onDestroyView() {
        // Covers a view destroyed before any usable fix; if the listener already stopped the
        // client, these calls simply run again.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes storeInfoList, the list the adapter was built over; the shop goes to
        // NavMapActivity as a Serializable extra named storeInfo.
        bundle.putSerializable("storeInfo", storeInfoList.get(position));
        Intent intent = new Intent(ApplicationConfig.getInstance(), NavMapActivity.class);
        intent.putExtras(bundle);
        // The intent is built with the application context but started from the host activity.
        getActivity().startActivity(intent);
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix or one of type TypeCriteriaException is ignored and the client keeps
            // running, so the list loads only on a later usable fix.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeCriteriaException) {
                initList(bdLocation);  //初始化listview
                if (mLocClient != null) {
                    // Stopping after the first usable fix keeps initList from running twice and
                    // duplicating rows in storeInfoList.
                    mLocClient.stop();
                    mLocClient.unRegisterLocationListener(locationListener);
                }
            }
        }
    }

    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on, bd09ll coordinates and scan span 0; address, description
        // and POI lookups are off because only coordinates are used.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        mLocClient.setLocOption(option);
    }
}
