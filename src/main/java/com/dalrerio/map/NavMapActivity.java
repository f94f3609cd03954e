/*
 * Shows a store on a Baidu map together with the user's own position and heading, and plans a
 * walking route from the user to the store. onCreate reads the StoreInfo extra, draws the store
 * marker, centres the map on it, and sets up the route searcher and the location client from
 * ApplicationConfig. The location listener and the orientation listener both feed myPoint, the
 * accuracy and the heading into showMyLocation. walkSearch needs a first location fix before it
 * can ask for a route, and onGetWalkingRouteResult replaces any earlier route line with the new
 * one. Location updates and the orientation sensor run only between onStart and onStop.
 */
package com.dalrerio.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dalrerio.R;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.tabhost.hometab.HomeNearbyBusinessFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家地图：地图上标出商家和我的位置，下方是商家信息（HomeNearbyBusinessFragment），“到这里去”规划步行路线
 */
public class NavMapActivity extends Activity implements OnGetRoutePlanResultListener {

    /**
     * Comes from the intent extra "storeInfo"; onCreate reads it straight away for the title and
     * the marker, so the extra has to be present.
     */
    private StoreInfo storeInfo;
    private MapView mapView;
    private BaiduMap mBaiduMap;
    //定位相关
    private LocationClient mLocClient;
    /**
     * Created once with the activity so that the same instance is registered in onStart and
     * unregistered in onStop.
     */
    private MyLocationListener locationListener = new MyLocationListener();
    private MyOrientationListener myOrientationListener;
    /**
     * Heading in whole degrees; the sensor value is truncated, so 123.7 becomes 123.
     */
    private int mXDirection;
    private float mCurrentAccracy;
    /**
     * Null until the first usable fix; showMyLocation and walkSearch both return early while it is
     * null.
     */
    private LatLng myPoint;
    private LatLng targetPoint;
    //路线计算
    private RoutePlanSearch mSearch;
    /**
     * The last route line drawn, kept so that a new result can remove it first; it is null until
     * the first successful route.
     */
    private Overlay routeOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_map);
        storeInfo = (StoreInfo) getIntent().getSerializableExtra("storeInfo");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(storeInfo.getStoreName());
        initMap();
        initOritationListener();

        Bundle bundle = new Bundle();
        bundle.putSerializable("storeInfo", storeInfo);
        HomeNearbyBusinessFragment fragment = new HomeNearbyBusinessFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //商家的位置
        targetPoint = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
        mBaiduMap.addOverlay(new MarkerOptions()
                .zIndex(15)
                .position(targetPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
                .title(storeInfo.getStoreName()));
        // Zoom level 16 is centred on the store, not on the user, because the user's position is
        // not known yet at this point.
        MapStatus mMapStatus = new MapStatus.Builder().target(targetPoint).zoom(16).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // The client is obtained from ApplicationConfig rather than created here, so this activity
        // only adds and removes its own listener on it.
        mLocClient = ApplicationConfig.getInstance().getmLocClient();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll returns latitude and longitude in the coordinate system the Baidu map draws in,
        // so fixes can be plotted without conversion.
        option.setCoorType("bd09ll");
        // Asks for a new fix every 5000 ms, and each fix redraws the location dot.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
    }

    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Every sensor change redraws the dot with the new heading, even when the position
                // has not moved.
                mXDirection = (int) x;
                showMyLocation();
            }
        });
    }

    /**
     * 在地图上显示我的位置
     */
    private void showMyLocation() {
        // Orientation events can arrive before the first fix, and without a position there is
        // nothing to draw.
        if (myPoint == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentAccracy)
                .direction(mXDirection)
                .latitude(myPoint.latitude)
                .longitude(myPoint.longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * 规划从我的位置到商家的步行路线
     */
    public void walkSearch() {
        // A route cannot start without the user's position, so the user is told that locating is
        // still in progress.
        if (myPoint == null) {
            Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // The search runs asynchronously, and its result comes back in onGetWalkingRouteResult
        // because this activity was set as the listener in initMap.
        mSearch.walkingSearch(new WalkingRoutePlanOption()
                .from(PlanNode.withLocation(myPoint))
                .to(PlanNode.withLocation(targetPoint)));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // A null result and every error code are handled the same way: a toast, and any earlier
        // route line stays on the map.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到步行路线", Toast.LENGTH_SHORT).show();
            return;
        }
        // Joins the way-points of every step of the first route line into one list, so the whole
        // route is drawn as a single polyline.
        List<LatLng> points = new ArrayList<>();
        for (WalkingRouteLine.WalkingStep step : result.getRouteLines().get(0).getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        // Removes the earlier line so that repeated searches do not stack routes on top of each
        // other.
        if (routeOverlay != null) {
            routeOverlay.remove();
        }
        // The colour is ARGB with alpha 0xAA, about 67% opaque, so map labels stay visible under
        // the 10-pixel line.
        routeOverlay = mBaiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA3CBAFF).points(points));
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Null callbacks and TypeCriteriaException fixes are skipped, so a failed fix keeps
            // the last good position instead of overwriting it.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                return;
            }
            myPoint = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // The fix radius becomes the accuracy passed with the location data in showMyLocation.
            mCurrentAccracy = bdLocation.getRadius();
            showMyLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The my-location layer is switched on before fixes start, so the first fix can be drawn
        // at once.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.registerLocationListener(locationListener);
        // Starts the client only when it is not already running.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        //开启方向传感器
        myOrientationListener.start();
    }

    @Override
    protected void onStop() {
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient.unRegisterLocationListener(locationListener);
        // Stops the client itself, not just this activity's updates, after the listener has been
        // removed.
        mLocClient.stop();
        //关闭方向传感器
        myOrientationListener.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the route searcher created in initMap.
        mSearch.destroy();
        super.onDestroy();
    }
}
