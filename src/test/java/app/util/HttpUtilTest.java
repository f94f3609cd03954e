/*
 * Checks where HttpUtil.jumpAd sends the user for each kind of ad target. A web address opens
 * BActivity with type 2 and leaves the calling screen open. A NavMapActivity target with mid opens
 * the map with that store's details fetched from the server. An unknown mid shows the server's raw
 * reply as a toast and starts nothing, and LifeGamePoint opens that screen.
 */
package app.util;

import android.app.Activity;

import com.dalrerio.AppTest;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.map.NavMapActivity;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HttpUtilTest extends AppTest {

    private Activity screen() {
        // A plain Activity, taken through its full lifecycle, serves as the calling screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aWebAdOpensInTheWebPageAndLeavesOtherScreensOpen() throws Exception {
        Activity screen = screen();
        HttpUtil.jumpAd(screen, "https://app.shop.example/index.php/Activity/show/id/1");
        BActivity page = opened(BActivity.class);
        assertEquals(2, page.getIntent().getIntExtra("type", 0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aStoreAdOpensTheStoresMap() throws Exception {
        HttpUtil.jumpAd(screen(), "NavMapActivity?mid=2");
        NavMapActivity map = opened(NavMapActivity.class);
        // The store arrives as a serializable extra, filled from the server's answer for mid 2.
        StoreInfo store = (StoreInfo) map.getIntent().getSerializableExtra("storeInfo");
        assertEquals("极速网吧", store.getStoreName());
        assertEquals("五一大道200号", store.getStoreLocation());
        assertEquals(28.24, store.getLatitude(), 1e-6);
        assertEquals(112.96, store.getLongitude(), 1e-6);
    }

    @Test
    public void anUnknownStoreShowsTheServersAnswer() throws Exception {
        HttpUtil.jumpAd(screen(), "NavMapActivity?mid=99");
        // The store lookup answers on the main looper later, so the test waits for the toast
        // before checking it.
        waitFor("the answer", () -> toast() != null);
        assertEquals("{\"success\":-1,\"message\":\"商家不存在\"}", toast());
        // Once the toast has appeared, no activity has been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aGameCardAdOpensTheCardList() throws Exception {
        HttpUtil.jumpAd(screen(), "LifeGamePoint");
        opened(LifeGamePoint.class);
    }
}
