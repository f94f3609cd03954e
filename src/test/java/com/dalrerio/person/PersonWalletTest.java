/*
 * Tests the wallet screen's three pages: paid expenses, income and unpaid orders, each loaded by
 * its own Order/appList request. wallet opens the screen with a controller the test keeps, so
 * later steps can destroy or recreate it. rows and empty read a page's state from the loader and
 * the empty view beside its list. In the order records, condition 1 is unpaid, 3 is paid and 4 is
 * cancelled.
 */
package com.dalrerio.person;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonWallet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonWalletTest extends PersonTest {

    /** A new order of alice's at a merchant (data.json already holds one paid expense and one top-up). */
    private JSONObject order(int merchant, int amount, int otype, int condition) throws Exception {
        // The returned JSON is the backend's live record, so later puts change what the server
        // reports.
        return backend.newOrder(backend.user("alice"), backend.merchant(merchant), amount, otype, "shop")
                .put("condition", condition);
    }

    private ActivityController<PersonWallet> screen;

    private PersonWallet wallet() throws Exception {
        click(personTab("alice", "abc123"), R.id.ll_wallet);
        // Building the activity from the intent the tab started gives the test the controller it
        // needs for pause, destroy and recreate.
        screen = Robolectric.buildActivity(PersonWallet.class, shadowOf(app).getNextStartedActivity()).setup();
        PersonWallet wallet = screen.get();
        // Three appList requests mean each page has asked for its rows. A rows result of at least
        // 0 also requires the pay page's loader to be gone.
        waitFor("the three pages", () -> server.requests().stream().filter(r -> r.path.endsWith("Order/appList")).count() == 3
                && rows(wallet, R.id.lv_user_pay) >= 0);
        return wallet;
    }

    private static ListView list(PersonWallet wallet, int id) {
        // Idling first lets queued UI work, such as adapter updates, land before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return wallet.findViewById(id);
    }

    /** Rows shown by a page once its loader is gone, -1 while it still loads. */
    private static int rows(PersonWallet wallet, int id) {
        ListView list = list(wallet, id);
        // The loader (rl) is found through the list's parent, so each page must keep it beside its
        // list; a missing list also counts as still loading.
        if (list == null || ((View) list.getParent()).findViewById(R.id.rl).getVisibility() == View.VISIBLE) {
            return -1;
        }
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static boolean empty(PersonWallet wallet, int id) {
        ListView list = list(wallet, id);
        return ((View) list.getParent()).findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePagesSplitPaidIncomeAndOpenOrdersAndARowOpensItsDetail() throws Exception {
        // Adds a paid purchase of 30 points at merchant 2. With the records already present, pay
        // then has 2 rows, income 1, and unpaid 1 from the 16-point order below.
        order(2, 30, 1, 3);
        JSONObject unpaid = order(1, 16, 0, 1);
        PersonWallet wallet = wallet();
        waitFor("all pages", () -> rows(wallet, R.id.lv_user_earn) >= 0 && rows(wallet, R.id.lv_user_unpay) >= 0);
        assertEquals(2, rows(wallet, R.id.lv_user_pay));
        assertEquals(1, rows(wallet, R.id.lv_user_earn));
        assertEquals(1, rows(wallet, R.id.lv_user_unpay));

        ListView pay = list(wallet, R.id.lv_user_pay);
        View newest = pay.getChildAt(0);
        assertEquals("[极速网吧, 30, 点, 商品销售订单, 已成交]", Screens.texts(newest).toString());
        pay.performItemClick(newest, 0, 0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.item_datail).getVisibility());
        assertEquals("[万家, 100, 点, 充值订单, 已成交]", Screens.texts(list(wallet, R.id.lv_user_earn).getChildAt(0)).toString());
        assertEquals("[星空网咖, 16, 点, 取消订单, 上网, 未付款]",
                Screens.texts(list(wallet, R.id.lv_user_unpay).getChildAt(0)).toString());
        assertEquals(unpaid.getString("oid"), ((TextView) list(wallet, R.id.lv_user_unpay).getChildAt(0)
                .findViewById(R.id.tv_order_no)).getText().toString());
    }

    /** Taps the unpaid row's cancel, confirms, and returns the text of the dialog that answers. */
    private String cancel(PersonWallet wallet) throws Exception {
        list(wallet, R.id.lv_user_unpay).getChildAt(0).findViewById(R.id.tv_cancel_order).performClick();
        AlertDialog confirm = dialog();
        assertEquals("是否确认取消订单。", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer comes in a new dialog, so the wait is for the latest dialog to differ from
        // the confirm and to be showing.
        waitFor("the answer", () -> dialog() != confirm && dialog().isShowing());
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancellingAnUnpaidOrderClosesItOnTheServerAndEmptiesThePage() throws Exception {
        JSONObject unpaid = order(1, 16, 0, 1);
        PersonWallet wallet = wallet();
        waitFor("the open orders", () -> rows(wallet, R.id.lv_user_unpay) == 1);
        assertEquals("订单已取消", cancel(wallet));
        assertEquals(4, unpaid.getInt("condition"));
        // Accepting the answer reloads the pages, which is the fourth appList request, and the
        // unpaid page then shows its empty view.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reload", () -> server.requests().stream().filter(r -> r.path.endsWith("Order/appList")).count() == 4);
        waitFor("the empty page", () -> empty(wallet, R.id.lv_user_unpay));
        assertEquals(0, list(wallet, R.id.lv_user_unpay).getChildCount());
    }

    @Test
    public void anOrderPaidMeanwhileCannotBeCancelledAndNoRecordsShowTheEmptyView() throws Exception {
        // With every order cleared, only the new unpaid one exists, so the pay and income pages
        // show their empty views.
        backend.orders.clear();
        JSONObject unpaid = order(1, 16, 0, 1);
        PersonWallet wallet = wallet();
        waitFor("the open orders", () -> rows(wallet, R.id.lv_user_unpay) == 1);
        assertTrue(empty(wallet, R.id.lv_user_pay));
        assertTrue(empty(wallet, R.id.lv_user_earn));
        // The order turns paid on the server after the list has loaded, so the cancel gets a
        // refusal and the condition stays 3.
        unpaid.put("condition", 3);
        assertEquals("订单已成交，无法取消", cancel(wallet));
        assertEquals(3, unpaid.getInt("condition"));
    }

    @Test
    public void leavingBeforeTheCancelIsAnsweredClosesTheOrderQuietly() throws Exception {
        JSONObject unpaid = order(1, 16, 0, 1);
        PersonWallet wallet = wallet();
        waitFor("the open orders", () -> rows(wallet, R.id.lv_user_unpay) == 1);
        list(wallet, R.id.lv_user_unpay).getChildAt(0).findViewById(R.id.tv_cancel_order).performClick();
        AlertDialog confirm = dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed after the cancel request is sent but before its answer is
        // handled.
        screen.pause().stop().destroy();
        waitFor("the order to close", () -> unpaid.getInt("condition") == 4);
        // About one more second lets the answer arrive. The latest dialog still being the confirm
        // shows that no answer dialog opened for the destroyed screen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(confirm, dialog());
    }

    @Test
    public void aTurnedScreenShowsItsPagesOnce() throws Exception {
        order(1, 16, 0, 1);
        PersonWallet wallet = wallet();
        waitFor("the open orders", () -> rows(wallet, R.id.lv_user_unpay) == 1);
        screen.recreate();
        PersonWallet turned = screen.get();
        // After recreate the container holds one page view, not a second set added on top of the
        // restored one.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
        waitFor("the pages again", () -> rows(turned, R.id.lv_user_pay) == 1 && rows(turned, R.id.lv_user_earn) == 1
                && rows(turned, R.id.lv_user_unpay) == 1);
    }
}
