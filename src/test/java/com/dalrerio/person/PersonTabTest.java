/*
 * Tests the Person tab itself. Logged out, the tab hides the user panel and refuses the wallet
 * with a log-in-first toast that starts nothing. The login and the notice settings still open
 * without an account. Logged in, the tab shows name, level and balance, and each entry opens its
 * own screen.
 */
package com.dalrerio.person;

import android.view.View;

import com.dalrerio.R;
import com.dalrerio.main.UserLogin;
import com.dalrerio.tabhost.persontab.PersonAboutDalrerio;
import com.dalrerio.tabhost.persontab.PersonLevelInfo;
import com.dalrerio.tabhost.persontab.PersonMessageCenter;
import com.dalrerio.tabhost.persontab.PersonNoticeSetting;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonTab;
import com.dalrerio.tabhost.persontab.PersonWallet;
import com.dalrerio.tabhost.persontab.zxing.PersonMyCode;

import org.junit.Test;

import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PersonTabTest extends PersonTest {

    @Test
    public void loggedOutItOffersTheLoginAndOnlyTheScreensThatNeedNoAccount() throws Exception {
        PersonTab tab = personTab(null, null);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_user_info).getVisibility());
        click(tab, R.id.ll_wallet);
        assertEquals("请先登录", toast());
        // A null next started activity proves the wallet entry launched nothing after its toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(tab, R.id.ll_login);
        assertEquals(UserLogin.class.getName(), started());
        click(tab, R.id.ll_notice);
        assertEquals(PersonNoticeSetting.class.getName(), started());

        // back from the login: the tab shows the user now
        logIn("alice", "abc123");
        // Pausing and resuming the main tabs acts like returning from the login screen, when the
        // tab is expected to refresh.
        mainTabs.pause().resume();
        assertEquals(View.GONE, tab.findViewById(R.id.ll_login).getVisibility());
        assertEquals("[小艾, LV 2, 余额（点）：, 100]", Screens.texts(tab.findViewById(R.id.ll_user_info)).toString());
    }

    @Test
    public void loggedInItShowsTheUsersBalanceLessWhatIsFrozenAndOpensEachScreen() throws Exception {
        backend.user("alice").put("frozen_amount", 30);
        PersonTab tab = personTab("alice", "abc123");
        // The balance shown is 100 minus the 30 frozen, which is 70.
        assertEquals("[小艾, LV 2, 余额（点）：, 70]", Screens.texts(tab.findViewById(R.id.ll_user_info)).toString());
        Object[][] entries = {{R.id.ll_wallet, PersonWallet.class.getName()},
                {R.id.ll_message, PersonMessageCenter.class.getName()}, {R.id.ll_level, PersonLevelInfo.class.getName()},
                {R.id.ll_my_code, PersonMyCode.class.getName()}, {R.id.ll_safe, PersonSafe.class.getName()},
                {R.id.ll_about, PersonAboutDalrerio.class.getName()}};
        // started consumes one started intent per call, so each click is checked against its own
        // screen, in order.
        for (Object[] entry : entries) {
            click(tab, (Integer) entry[0]);
            assertEquals(entry[1], started());
        }
    }
}
