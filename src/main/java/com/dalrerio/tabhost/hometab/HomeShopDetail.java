/*
 * Shows a fixed destination as a marker on a Baidu map, together with the device's live position
 * and compass heading, under a collapsing toolbar. onCreate must run initView first, because it
 * finds the toolbar, the map view and the target coordinates that setSupportActionBar and initMap
 * use. Location fixes from the application-wide LocationClient arrive every 5 seconds through
 * MyLocationListener into initCurrentLoc, which stores accuracy, latitude and longitude in fields.
 * The orientation callback reads those same fields with the latest heading to redraw the location
 * dot. onStart and onStop switch the location layer, the client and the sensor on and off, and
 * onDestroy unregisters the listener and frees the search and the map view.
 */
package com.dalrerio.tabhost.hometab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ApplicationConfig;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.dalrerio.R;
import com.dalrerio.map.MyOrientationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeShopDetail extends AppCompatActivity {

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static List<Activity> activityList = new LinkedList<Activity>();
    private RelativeLayout rlTitle;
    private LinearLayout llBusinessTag;
    private FrameLayout flBusinessImg;
    private TextView tvBusinessName;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private BaiduMap mBaiduMap;
    /**
     * Lets initCurrentLoc move the camera only on the first fix; after that the camera stays
     * wherever the user moves it.
     */
    private boolean isFirstLoc = true;
    private double latitude;
    private double longitude;
    private MyOrientationListener myOrientationListener;
    //定位相关
    private LocationClient mLocClient;
    /**
     * Created with the activity, so the same instance is registered in initMap and unregistered in
     * onDestroy.
     */
    private MyLocationListener locationListener = new MyLocationListener();
    private com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode;
    //定位的图标
    private int mXDirection = 1;
    /**
     * These three fields hold the last fix, written by initCurrentLoc and reused by the
     * orientation callback; all are 0.0 until the first fix arrives.
     */
    private float mCurrentAccracy;
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    private LatLng targetPoint;
    private List<Marker> markerList = new ArrayList<>();
    private LatLng myPoint;
    //路线计算
    private RoutePlanSearch mSearch;
    private BNRoutePlanNode.CoordinateType coType = BNRoutePlanNode.CoordinateType.BD09LL;
    private MapView mapView;
    private static final String APP_FOLDER_NAME = "dalrerio";
    private String mSDCardPath = null;
    private String authinfo = null;
    private BNRoutePlanNode sNode;
    private BNRoutePlanNode eNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_shop_detail);
        initView();
        setSupportActionBar(toolbar);
        initOritationListener();
        initMap();
    }

    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

            @Override
            public void onOrientationChanged(float x) {
                // The cast truncates, so a heading of 123.8 becomes 123. The update reuses the
                // last fix's accuracy and coordinates, so a heading change redraws the dot without
                // waiting for a new fix.
                mXDirection = (int) x;
                MyLocationData locData = new
                        MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        .direction(mXDirection)
                        .latitude(mCurrentLantitude)
                        .longitude(mCurrentLongitude)
                        .build();
                mBaiduMap.setMyLocationData(locData);
                MyLocationConfiguration config = new
                        MyLocationConfiguration(mCurrentMode, true, null);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
    }

    private void initView() {
        // 初始化Toobar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.black_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //初始化CollapsingToolbarLayout
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("胖子网吧");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mSearch = RoutePlanSearch.newInstance();
        // The marker target is fixed here. initMap builds targetPoint from these two fields, so
        // they must be set before initMap runs.
        longitude = 116.417492;
        latitude = 39.938617;
    }

    private void initMap() {
        mBaiduMap = mapView.getMap();
        //设置普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //设置交通地图
        mBaiduMap.setTrafficEnabled(true);
        //设置3D建筑图层
        mBaiduMap.setBuildingsEnabled(true);

        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
        // The client is shared through ApplicationConfig, so this activity adds its own listener
        // to it, and the options set below apply to that shared client.
        mLocClient = ApplicationConfig.getInstance().getmLocClient();
        mLocClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms, that is every 5 seconds, with GPS on and coordinates in
        // bd09ll, matching coType.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);

        //初始化要去的地点
        targetPoint = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        OverlayOptions markerOption = new MarkerOptions()
                .zIndex(15)
                .position(targetPoint)
                .icon(bitmap)
                .title("wanba")
                ;
        // addOverlay returns a generic overlay, which is cast to Marker because the options were
        // MarkerOptions; the marker is kept in markerList.
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
        markerList.add(marker);
    }

    /**
     * 显示我当前的位置
     *
     * @param bdLocation
     */
    private void initCurrentLoc(BDLocation bdLocation) {
        // Null fixes are ignored, and so are calls made without a map view.
        if (bdLocation == null || mapView == null)
            return;
        //放大到200m左右
        if (isFirstLoc) {
            isFirstLoc = false;
            // On the first fix only, the fix position is kept in myPoint, and the camera is
            // centred on the destination rather than on the user, at zoom 16.
            myPoint = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatus mMapStatus = new MapStatus.Builder().target(targetPoint).zoom(16).build();
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(msu);
        }

        // Every fix, including the first, updates the stored accuracy radius and coordinates
        // before they are pushed to the map with the current heading.
        mCurrentAccracy = bdLocation.getRadius();
        mCurrentLantitude = bdLocation.getLatitude();
        mCurrentLongitude = bdLocation.getLongitude();
        MyLocationData locData = new MyLocationData.Builder()//
                .accuracy(mCurrentAccracy)//
                .direction(mXDirection)//
                .latitude(mCurrentLantitude)//
                .longitude(mCurrentLongitude)//
                .build();
        mBaiduMap.setMyLocationData(locData);

    }

    /**
     * Makes sure an app folder exists on external storage. It returns false when storage is not
     * mounted or when mkdir throws. It returns true when the folder already existed or mkdir
     * returned without throwing. mSDCardPath is left holding the storage root, or null.
     */
    private boolean initDirs() {
        boolean was = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath != null) {

            File f = new File(mSDCardPath, APP_FOLDER_NAME);
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return was;
                }
            }
            was = true;
        }

        return was;
    }

    private String getSdcardDir() {
        // Only the mounted state yields a path; any other state, such as removed or read-only,
        // yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            initCurrentLoc(bdLocation);
        }


    }

    @Override
    protected void onStart() {
        // The location layer is enabled before the client starts, so the first fix can be drawn.
        // The isStarted check avoids restarting the shared client when it is already running.
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        //开启方向传感器
        myOrientationListener.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mBaiduMap.setMyLocationEnabled(false);
        // The shared client and the sensor stop whenever the activity is hidden, and onStart
        // restarts them.
        mLocClient.stop();
        //关闭方向传感器
        myOrientationListener.stop();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // The listener is removed from the shared client before the map view is destroyed, so
        // later fixes no longer call initCurrentLoc.
        mLocClient.unRegisterLocationListener(locationListener);
        mSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

}
