/*
 * Exercises the home tab inside MainTabActivity: its two ad sliders, the nearby-store list, store
 * search, the message and scan entries that need a login, and the quit prompt on back. home builds
 * the tab host and casts its current child activity, which is the home tab on a fresh start.
 * stores waits for rows because the list fills from an asynchronous request. nextStarted reads the
 * intent Robolectric recorded, for screens the test only checks were asked for.
 */
package com.dalrerio.home;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.slider.library.SliderLayout;
import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.map.NavMapActivity;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.hometab.HomeTab;
import com.dalrerio.tabhost.hometab.HomeTabSearch;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Screens;
import standin.Backend;
import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTest {

    private HomeTab home() {
        // The cast holds because a freshly set-up MainTabActivity shows the home tab first.
        return (HomeTab) Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity();
    }

    private ListView stores(HomeTab home) throws Exception {
        ListView list = home.findViewById(R.id.lv_store);
        waitFor("the nearby stores", () -> list.getChildCount() > 0);
        return list;
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theAdsOpenAPageAStoreMapOrTheGameCards() throws Exception {
        HomeTab home = home();
        SliderLayout top = home.findViewById(R.id.slider_main);
        SliderLayout middle = home.findViewById(R.id.slider_sub);
        waitFor("the ads", () -> top.getChildCount() > 0 && middle.getChildCount() > 0);

        top.getChildAt(0).performClick();
        BActivity page = opened(BActivity.class);
        // The ad link gets a session_id parameter appended, which is empty with nobody logged in.
        assertEquals("https://app.shop.example/index.php/Activity/show/id/2?session_id=",
                page.getIntent().getStringExtra("url"));

        // the next ad, a store's, with no session to add to its link
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the looper idles three seconds the slider has moved on, so child 0 now holds the
        // next ad. That ad is a store ad, and it opens the store's map titled with its name.
        top.getChildAt(0).performClick();
        NavMapActivity map = opened(NavMapActivity.class);
        assertEquals("极速网吧", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());

        middle.getChildAt(0).performClick();
        // The lower slider's first ad starts the game cards screen.
        assertEquals(LifeGamePoint.class.getName(), nextStarted());
    }

    @Test
    public void nearbyStoresComeNearestFirstWithinTheRadius() throws Exception {
        // Merchant 3 is moved next to the device and merchant 2 far away, so the list tests both
        // order and the radius cut. For merchant 3, 0.0001° of latitude is about 11 m and 0.0001°
        // of longitude at 28° is about 10 m, giving roughly 15 m; the far store drops out.
        backend.merchant(3).put("latitude", 28.2283).put("longitude", 112.9389);
        backend.merchant(2).put("latitude", 39.9).put("longitude", 116.4);
        HomeTab home = home();
        ListView list = stores(home);

        // Screens.texts flattens each row into name, address, distance and discount, nearest row
        // first.
        assertEquals("[万家便利店, 解放西路16号, 15m, 5折, 星空网咖, 芙蓉中路一段88号, 91m, 8折]", Screens.texts(list).toString());
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
        Request sent = server.requests().stream().filter(r -> r.path.endsWith("appList")).findFirst().get();
        // The list request carries the device position as strings with four decimals.
        assertEquals("28.2282", sent.json().getString("latitude"));
        assertEquals("112.9388", sent.json().getString("longitude"));
    }

    @Test
    public void aRefusedStoreListEndsTheLoading() throws Exception {
        server.replace("/index.php/Merchant/appList", request -> Backend.fail(-1, "服务器繁忙，请稍后再试"));
        HomeTab home = home();
        View loading = home.findViewById(R.id.loading);
        // The test waits for the request to go out before checking the loading view, so the GONE
        // check observes the end of the request.
        waitFor("the stores asked for", () -> server.requests().stream().anyMatch(r -> r.path.endsWith("appList")));
        waitFor("the loading to end", () -> loading.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) home.findViewById(R.id.lv_store)).getCount());
    }

    @Test
    public void searchFindsStoresByNameOrShowsTheEmptyView() throws Exception {
        home().findViewById(R.id.iv_home_search).performClick();
        HomeTabSearch search = opened(HomeTabSearch.class);
        EditText box = search.findViewById(R.id.et_search);
        ListView list = search.findViewById(R.id.lv_home_tab_search);
        View empty = search.findViewById(R.id.rl_empty);

        // the first search of a fresh start already measures from the phone's position
        search.findViewById(R.id.tv_search).performClick();
        // Searching for the one character "网" matches the two stores whose names contain it.
        box.setText("网");
        search.findViewById(R.id.tv_search).performClick();
        waitFor("the matches", () -> list.getChildCount() == 2);
        // Matches are sorted by distance, 91 m before 2457 m, in the same row format as the home
        // list.
        assertEquals("[星空网咖, 芙蓉中路一段88号, 91m, 8折, 极速网吧, 五一大道200号, 2457m, 10折]", Screens.texts(list).toString());
        assertEquals(View.GONE, empty.getVisibility());
        // The single HomeTabSearch log line shows the empty-box click produced no answered search.
        assertEquals(1, ShadowLog.getLogsForTag("HomeTabSearch").size());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(NavMapActivity.class.getName(), nextStarted());

        box.setText("没有这家店");
        search.findViewById(R.id.tv_search).performClick();
        // An empty answer adds no rows to wait on, so the second log line serves as the sign that
        // it has been handled.
        waitFor("the answer", () -> ShadowLog.getLogsForTag("HomeTabSearch").size() == 2);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void messagesAndScanNeedALoginAndTheDotShowsUnreadMessages() throws Exception {
        HomeTab home = home();
        assertEquals(View.GONE, home.findViewById(R.id.iv_red_dot).getVisibility());
        home.findViewById(R.id.ll_message).performClick();
        home.findViewById(R.id.ll_scan).performClick();
        // Both taps only toast; a count of two shows each produced one, and the latest is the
        // login prompt.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先登录", toast());

        // An unclicked message for uid 1 turns the dot on. A new home tab is built after logging
        // in so that it reads this state.
        backend.messages.add(new JSONObject().put("uid", 1).put("clicked", 0));
        logIn("alice", "abc123");
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_red_dot).getVisibility());
        home.findViewById(R.id.ll_message).performClick();
        assertEquals("com.dalrerio.tabhost.persontab.PersonMessageCenter", nextStarted());
    }

    @Test
    public void backOnTheHomeTabAsksBeforeQuitting() throws Exception {
        HomeTab home = home();
        // Back on the home tab shows a confirmation dialog. Its negative button leaves the app
        // running.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出程序吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the finish posted by the positive button has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // (a tab's screen that finishes takes the main tabs with it: Activity.finishFromChild)
        assertTrue(home.isFinishing());
    }
}
