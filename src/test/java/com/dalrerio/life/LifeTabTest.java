/*
 * Checks the Life tab inside the main tabs: what it shows for a logged-in user, where each entry
 * leads, and that entries needing a login refuse without one. lifeTab builds the main tabs anew
 * and selects the Life tab, so it must be called after logIn for the tab to see that login.
 * started takes the next launched activity and checks its class, so its calls must follow the
 * order the launches happened in.
 */
package com.dalrerio.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.lifetab.LifeGameDownload;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;
import com.dalrerio.tabhost.lifetab.LifeTab;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifeTabTest extends AppTest {
    /**
     * Kept so the back-press test can read the current tab and the checked radio button
     * afterwards.
     */
    private MainTabActivity main;

    private LifeTab lifeTab() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button3).performClick();
        return (LifeTab) main.getCurrentActivity();
    }

    private Intent started(Class<?> activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks a later
        // launch.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsTheUserAndOpensItsEntriesAndItsAd() throws Exception {
        logIn("alice", "abc123");
        final LifeTab tab = lifeTab();
        assertEquals("小艾", ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("100", ((TextView) tab.findViewById(R.id.tv_balance)).getText().toString());

        tab.findViewById(R.id.ll_game_point).performClick();
        started(LifeGamePoint.class);
        tab.findViewById(R.id.ll_game_download).performClick();
        started(LifeGameDownload.class);
        tab.findViewById(R.id.ll_red_package).performClick();
        Intent page = started(BActivity.class);
        assertEquals("https://app.shop.example/index.php/Hongbao", page.getStringExtra("url"));
        assertEquals(3, page.getIntExtra("type", 0));

        // the ad (app_life_ad1) leads to the game cards
        waitFor("the ad", () -> {
            // The ad may not be ready yet, so the click is retried until it starts something.
            // Peeking leaves the intent in place for started to check.
            tab.findViewById(R.id.iv_ad_life).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        started(LifeGamePoint.class);

        // Back on the Life tab switches to tab 0 and checks its radio button.
        tab.onBackPressed();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertEquals(R.id.radio_button0, main.radioGroup.getCheckedRadioButtonId());
    }

    @Test
    public void theLolEntryNeedsRealNameStatusTwoElseLeadsToCertification() throws Exception {
        logIn("alice", "abc123");
        LifeTab tab = lifeTab();
        tab.findViewById(R.id.ll_lol).performClick();
        // Without real-name status 2, the entry shows a dialog and starts nothing. The positive
        // button leads to certification once the main looper has run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(PersonSafeCertificationStep1.class);

        // After setting audit to 2 and logging in again, a newly built tab makes the entry open a
        // web page instead.
        backend.user("alice").put("audit", 2);
        logIn("alice", "abc123");
        tab = lifeTab();
        tab.findViewById(R.id.ll_lol).performClick();
        assertEquals("https://active.shop.example/index.php/User/getUid", started(BActivity.class).getStringExtra("url"));
    }

    @Test
    public void withoutALoginTheCardsAndPagesAskToLogIn() throws Exception {
        LifeTab tab = lifeTab();
        int[] entries = {R.id.ll_game_point, R.id.ll_red_package, R.id.ll_lol};
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            // The toast count grows by one per tap, so every entry refuses on its own, not only
            // the first.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("请先登录", toast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
