/*
 * Lists nearby net-bar merchants fetched from a server using the device location. initView
 * registers a listener on the app-wide Baidu LocationClient, configures it and starts it. The
 * first accepted fix calls initData, then stops the client and removes the listener. initData
 * posts a JSON body with the session id and coordinates; on success it fills list and only then
 * creates the adapter and attaches it to the RecyclerView. Tapping a merchant opens
 * ShopInternetBarGoods with that merchant's id under "mid".
 */
package com.dalrerio.tabhost.shoptab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.ShopInternetBarAdapter;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.ToastHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInternetBar extends Fragment {

    private RecyclerView recyclerView;
    private List<StoreInfo> list;
    private ShopInternetBarAdapter adapter;
    private AsyncHttpClient client;
    private LocationClient mLocClient;
    /**
     * Created together with the fragment so that the same instance can be registered and later
     * unregistered.
     */
    private MyLocationListener locationListener = new MyLocationListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_internet_bar, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        list = new ArrayList<>();
        // 创建client
        client = HttpUtil.getAsyncHttpClient();
        // The client comes from ApplicationConfig and is shared across the app, which is why the
        // listener is removed once a fix has been used.
        mLocClient = ApplicationConfig.getInstance().getmLocClient();
        mLocClient.registerLocationListener(locationListener);
        // Options are applied before start, so the first request already uses them.
        initLocation();
        mLocClient.start();
    }

    /**
     * 设置相关参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//定位模式高精度
        option.setCoorType("bd09ll");// 设置返回经纬度坐标系格式
        option.setScanSpan(0);// 设置定位请求间隔
        option.setIsNeedAddress(false);// 设置是否需要地址信息
        option.setOpenGps(true);// 设置是否使用gps
        option.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);// 设置是否需要位置语义化
        option.setIsNeedLocationPoiList(false);// 设置是否需要poi结果
        option.setIgnoreKillProcess(false);// 设置是否忽略杀死定位服务进程
        option.SetIgnoreCacheException(false);// 设置是否忽略缓存异常
        option.setEnableSimulateGps(false);// 设置是否需要过滤掉模拟GPS
        mLocClient.setLocOption(option);// 配置参数mLocClient
    }


    /**
     * 定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // Only a TypeCriteriaException result is rejected; every other location type goes
                // on to initData. A null or rejected result leaves the client running and waiting
                // for another fix.
                if (bdLocation.getLocType() != BDLocation.TypeCriteriaException) {
                    initData(bdLocation);
                    // Stopping and unregistering here means only the first accepted location
                    // triggers a server request.
                    if (mLocClient != null) {
                        mLocClient.stop();// 停止
                        mLocClient.unRegisterLocationListener(locationListener);
                    }

                }
            }
        }
    }

    /**
     * 请求数据
     * @param location
     */
    private void initData(BDLocation location) {
        JSONObject object = new JSONObject();
        try {
            // Coordinates are sent as strings; start 0 and limit 10 ask for the first page of at
            // most ten merchants.
            object.put("session_id", DeviceUtil.getSessionId());
            object.put("latitude", location.getLatitude() + "");
            object.put("longitude", location.getLongitude() + "");
            object.put("start", 0);
            object.put("limit", 10);

            // The JSON text is sent as a UTF-8 encoded request body.
            HttpEntity httpEntity = new StringEntity(object.toString(), "UTF-8");
            client.post(getActivity(), "https://app.store-host.example/index.php/Netbar/getNearMerchantList", httpEntity, "test/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A value of 0 means success. optInt also returns 0 when the key is missing,
                    // so a response without "success" is handled as a success too.
                    int success = response.optInt("success");
                    if (statusCode == 200 && success == 0) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // If "data" is missing or not an array, the list stays empty and no
                        // adapter is set.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject merchantObject = (JSONObject) jsonArray.get(i);
                                    StoreInfo bean = new StoreInfo();
                                    bean.setStoreId(merchantObject.optInt("id"));
                                    bean.setStoreName(merchantObject.optString("merchant_name"));
                                    bean.setStoreLocation(merchantObject.optString("address"));
                                    // The logo path is appended to the image host; getString
                                    // throws when "logo" is missing, so that merchant is skipped
                                    // and the loop continues with the next one.
                                    bean.setStoreImgUrl("https://img.store-host.example" + merchantObject.getString("logo"));
                                    list.add(bean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The adapter and layout manager are created only here, after data
                            // arrives, so the RecyclerView has no adapter until a request
                            // succeeds.
                            adapter = new ShopInternetBarAdapter(list, ApplicationConfig.getInstance());
                            adapter.setOnItemClickListener(new ShopInternetBarAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), ShopInternetBarGoods.class);
                                    // The position indexes list directly, which matches the
                                    // adapter rows because the adapter was built on that same
                                    // list.
                                    intent.putExtra("mid", list.get(position).getStoreId());
                                    startActivity(intent);
                                }
                            });
                            recyclerView.setLayoutManager(new LinearLayoutManager(ApplicationConfig.getInstance()));
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On failure only a network toast is shown, and the list stays empty.
                    ToastHelper.getInstance()._toast("网络连接失败");
                }
            });
        } catch (JSONException e) {
            // Reached only if building the JSON body fails, in which case no request is sent.
            e.printStackTrace();
        }
    }
}
