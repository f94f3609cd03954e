/*
 * Checks the store map reached from the home list, and the shop-detail map, through the map view's
 * overlays and location data. The first test runs under a German locale, where decimals take a
 * comma, and checks that the store and the route still land on the right coordinates. It clears
 * the stub.location system property so no fix arrives, then sets it to Device.LOCATION and
 * advances the looper to deliver one. The second test checks that HomeShopDetail stops listening
 * to the app's shared location client once destroyed.
 */
package com.dalrerio.home;

import android.os.Looper;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.map.NavMapActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.hometab.HomeShopDetail;
import com.dalrerio.tabhost.hometab.HomeTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.util.ApplicationConfig;
import host.Device;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NavMapActivityTest extends AppTest {

    /**
     * A tolerance of 1e-9 lets through only rounding, so any coordinate mangled by locale
     * formatting fails.
     */
    private static void assertAt(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }

    /** On a phone set to German, whose decimals take a comma. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aStoreShowsOnItsMapAndToHereWalksThereFromTheUser() throws Exception {
        HomeTab home = (HomeTab) Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity();
        ListView list = home.findViewById(R.id.lv_store);
        waitFor("the nearby stores", () -> list.getChildCount() > 0);
        // The property is cleared after the list has loaded, so the map opens with no position to
        // route from.
        System.clearProperty("stub.location");
        list.performItemClick(list.getChildAt(0), 0, 0);
        NavMapActivity map = opened(NavMapActivity.class);
        assertEquals("[返回, 星空网咖, 星空网咖, 91米, 芙蓉中路一段88号, 环境舒适 高配电脑, 到这里去]",
                Screens.texts(map).toString());
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The first overlay is the store's marker, placed at the store's coordinates and titled
        // with its name.
        Marker store = (Marker) baiduMap.getOverlays().get(0);
        assertAt(28.229, 112.939, store.getPosition());
        assertEquals("星空网咖", store.getTitle());

        // no fix yet: nothing to start a route from
        map.findViewById(R.id.tv_to_here).performClick();
        assertEquals("正在定位，请稍候", toast());
        assertNull(baiduMap.getLocationData());

        System.setProperty("stub.location", Device.LOCATION);
        // Five seconds of looper time let the location client deliver the fix now that the
        // property is set again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertAt(28.2282, 112.9388, new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude));
        map.findViewById(R.id.tv_to_here).performClick();
        // The route is drawn as a second overlay, a polyline from the user's position to the
        // store.
        waitFor("the route", () -> baiduMap.getOverlays().size() == 2);
        List<LatLng> route = ((Polyline) baiduMap.getOverlays().get(1)).getPoints();
        assertAt(28.2282, 112.9388, route.get(0));
        assertAt(28.229, 112.939, route.get(route.size() - 1));

        // asking again replaces the route
        map.findViewById(R.id.tv_to_here).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two overlays remain, so asking again replaced the previous route instead of adding
        // another.
        assertEquals(2, baiduMap.getOverlays().size());
    }

    @Test
    public void theEarlierShopDetailScreenShowsOneMarkerAndTheUser() throws Exception {
        // Reads the client's private listener list by reflection and counts it first, so listeners
        // added by other screens do not affect the final comparison.
        List<?> listeners = ReflectionHelpers.getField(ApplicationConfig.getInstance().getmLocClient(), "listeners");
        int others = listeners.size();
        ActivityController<HomeShopDetail> controller = Robolectric.buildActivity(HomeShopDetail.class).setup();
        BaiduMap map = ((MapView) controller.get().findViewById(R.id.bmapView)).getMap();
        waitFor("the user's position", () -> map.getLocationData() != null);
        assertEquals(1, map.getOverlays().size());
        // This screen's marker sits at fixed coordinates, while the user dot comes from the same
        // stubbed position as the store map.
        assertAt(39.938617, 116.417492, ((Marker) map.getOverlays().get(0)).getPosition());
        assertEquals(28.2282, map.getLocationData().latitude, 1e-9);

        // once closed, it no longer listens to the app's shared location client
        controller.pause().stop().destroy();
        // After pause, stop and destroy, the listener count is back to its starting value, so the
        // screen's listener was removed.
        assertEquals(others, listeners.size());
    }
}
