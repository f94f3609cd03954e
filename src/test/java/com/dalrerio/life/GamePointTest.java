/*
 * Drives the game-card purchase flow under Robolectric, screen by screen: the card list reached
 * from the Life tab, a category's face values, the order screen, the payment screen and the list
 * of bought cards. The helpers build on one another. cardList logs in and opens the list through
 * the main tabs. cards also waits for the list's adapter. category taps a row and waits for a face
 * value to appear, so each test starts from a loaded screen. Tests swap a server route's response
 * before opening the screen that requests it. They then read the backend's user balance, orders
 * and cards to check what a purchase changed.
 */
package com.dalrerio.life;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;
import com.dalrerio.tabhost.lifetab.LifeGamePointCardPwd;
import com.dalrerio.tabhost.lifetab.LifeGamePointDetail;
import com.dalrerio.tabhost.lifetab.LifeGamePointPay;
import com.dalrerio.tabhost.lifetab.LifeTab;
import com.dalrerio.tabhost.paytab.ScanPayCopy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamePointTest extends AppTest {

    /** The card list, opened from the Life tab by a logged-in user, with its categories loaded. */
    private LifeGamePoint cards(String user, String password) throws Exception {
        // cardList only opens the screen, and the adapter appears only after the categories have
        // arrived. Tests that expect the load to fail call cardList directly, because this wait
        // would never end for them.
        LifeGamePoint cards = cardList(user, password);
        final ListView list = cards.findViewById(R.id.lv_game_point);
        waitFor("the card categories", () -> list.getAdapter() != null);
        return cards;
    }

    private LifeGamePoint cardList(String user, String password) throws Exception {
        logIn(user, password);
        // The main tabs are built after logging in, so the Life tab sees the login. radio_button3
        // selects that tab, and getCurrentActivity returns it as a LifeTab.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button3).performClick();
        ((LifeTab) main.getCurrentActivity()).findViewById(R.id.ll_game_point).performClick();
        return opened(LifeGamePoint.class);
    }

    /**
     * Reads each item the adapter holds now, through String.valueOf, so the result reflects any
     * search filter applied to the adapter. An empty adapter gives an empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id.
        // This is the same item-click call that a touch on the row would make.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens a category of the card list and waits for its face values. */
    private LifeGamePointDetail category(LifeGamePoint cards, int position) throws Exception {
        tap(cards.findViewById(R.id.lv_game_point), position);
        final LifeGamePointDetail detail = opened(LifeGamePointDetail.class);
        // The price field fills once the face values arrive, so non-empty text marks the end of
        // loading. A category with no face values never meets this condition, which is why the
        // empty case waits on the dialog instead.
        waitFor("the face values", () -> text(detail, R.id.tv_game_point_price).length() > 0);
        return detail;
    }

    /** Picks a face value in the choose-price panel. */
    private static void choose(LifeGamePointDetail detail, int button) {
        detail.findViewById(R.id.ll_choose_price).performClick();
        // Fragment transactions run later unless executed, so this makes the panel findable by its
        // tag straight after the click.
        detail.getFragmentManager().executePendingTransactions();
        Fragment panel = detail.getFragmentManager().findFragmentByTag("chooseFragment");
        ((ViewGroup) panel.getView().findViewById(R.id.fl_choose_price)).getChildAt(button).performClick();
        // Runs the pending removal so the assertion below sees the panel gone. A panel still
        // present would mean the pick was not taken.
        detail.getFragmentManager().executePendingTransactions();
        assertNull(detail.getFragmentManager().findFragmentByTag("chooseFragment"));
    }

    @Test
    public void listsTheCategoriesFiltersThemByNameAndOpensOneOnSale() throws Exception {
        // Four categories load. Typing the lowercase "qq" still leaves QQ币, so the filter ignores
        // case.
        LifeGamePoint cards = cards("alice", "abc123");
        ListView list = cards.findViewById(R.id.lv_game_point);
        assertEquals(Arrays.asList("QQ币", "网易一卡通", "盛大一卡通", "完美一卡通"), names(list));
        EditText search = cards.findViewById(R.id.et_game_point_search);
        search.setText("qq");
        assertEquals(Arrays.asList("QQ币"), names(list));
        // After filtering, position 0 is the one remaining row. Its code, name and price travel to
        // the detail screen as intent extras.
        tap(list, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeGamePointDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("QQB", open.getStringExtra("code"));
        assertEquals("QQ币", open.getStringExtra("name"));
        assertEquals("10", open.getStringExtra("price"));

        // Clearing the search restores all four rows. The fourth category is sold out, so tapping
        // it shows a toast and starts no activity.
        search.setText("");
        tap(list, 3);
        assertEquals("卖完了", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void categoriesThatFailToLoadCloseTheWaitAndSaySo() throws Exception {
        // Answering the step1 request with null makes the category load fail. The progress dialog
        // must still close, and a failure toast must appear.
        server.replace("/index.php?c=Recharge&a=step1", request -> null);
        cardList("alice", "abc123");
        waitFor("the failure", () -> "获取数据失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faceValuesThatFailToLoadOrAreNoneLeaveNoWaitOpen() throws Exception {
        LifeGamePoint cards = cards("alice", "abc123");
        // A 500 response with a message still gives the generic failure toast. The detail screen
        // closes its dialog and finishes itself.
        server.replace("/index.php/Recharge/step2", request -> Response.json(500, new JSONObject().put("message", "服务器错误")));
        tap(cards.findViewById(R.id.lv_game_point), 0);
        LifeGamePointDetail failed = opened(LifeGamePointDetail.class);
        waitFor("the failure", () -> "获取数据失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(failed.isFinishing());

        // A success with an empty data array ends loading with no price. The chooser then refuses
        // to open, and buying stays disabled even after a number is entered.
        server.replace("/index.php/Recharge/step2", request -> Response.json(new JSONObject().put("statusCode", 1).put("data", new JSONArray())));
        tap(cards.findViewById(R.id.lv_game_point), 0);
        LifeGamePointDetail none = opened(LifeGamePointDetail.class);
        waitFor("the face values", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(none, R.id.tv_game_point_price));
        none.findViewById(R.id.ll_choose_price).performClick();
        assertEquals("没有面值可选", toast());
        ((EditText) none.findViewById(R.id.et_game_point_num)).setText("2");
        assertFalse(none.findViewById(R.id.btn_buy_point).isEnabled());
    }

    @Test
    public void theFaceValueAndNumberPriceTheProductThatIsBought() throws Exception {
        LifeGamePointDetail detail = category(cards("alice", "abc123"), 0);
        // two products have the face value 10; the one priced is the one bought
        assertEquals("10", text(detail, R.id.tv_game_point_price));
        // One card at face value 10 costs 22, so the payable amount comes from the product's own
        // price, not from the face value.
        assertEquals("22", text(detail, R.id.tv_should_pay_point));
        choose(detail, 2);
        assertEquals("30", text(detail, R.id.tv_game_point_price));
        // The third face value: one card at 30 costs 60. With the number set to 2, the total
        // doubles to 120.
        assertEquals("60", text(detail, R.id.tv_should_pay_point));
        ((EditText) detail.findViewById(R.id.et_game_point_num)).setText("2");
        assertEquals("120", text(detail, R.id.tv_should_pay_point));
        Button buy = detail.findViewById(R.id.btn_buy_point);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // The pay intent carries the chosen product's code, the total of 120 and the count of 2.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("QQB30", pay.getStringExtra("ProductCode"));
        assertEquals(120, pay.getIntExtra("amount", 0));
        assertEquals(2, pay.getIntExtra("number", 0));

        // Back to the first face value with the number still 2: 22 × 2 = 44. The product sent on
        // is QQB10-B from supplier S02, the same product that set the price.
        choose(detail, 0);
        assertEquals("44", text(detail, R.id.tv_should_pay_point));
        buy.performClick();
        pay = shadowOf(app).getNextStartedActivity();
        assertEquals("QQB10-B", pay.getStringExtra("ProductCode"));
        assertEquals("S02", pay.getStringExtra("SupplierID"));

        ((EditText) detail.findViewById(R.id.et_game_point_num)).setText("");
        assertFalse(buy.isEnabled());
    }

    @Test
    public void buyingNeedsABoundPhone() throws Exception {
        // This user has no bound phone, so buying shows a toast and starts no activity.
        LifeGamePointDetail detail = category(cards("carol", "carol123"), 1);
        detail.findViewById(R.id.btn_buy_point).performClick();
        assertEquals("请绑定手机号", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void buyingTwoCardsWithThePayPasswordDebitsThePointsAndGivesTheCards() throws Exception {
        LifeGamePoint cards = cards("alice", "abc123");
        LifeGamePointDetail detail = category(cards, 1);
        ((EditText) detail.findViewById(R.id.et_game_point_num)).setText("2");
        detail.findViewById(R.id.btn_buy_point).performClick();
        LifeGamePointPay order = opened(LifeGamePointPay.class);
        assertEquals("网易一卡通", text(order, R.id.tv_pay_point_name));
        // Two cards from category 1 come to 60 points on the order screen, which is 30 each.
        assertEquals("60", text(order, R.id.tv_pay_point_dalrerio));
        order.findViewById(R.id.btn_confirm).performClick();
        ScanPayCopy pay = opened(ScanPayCopy.class);
        assertEquals("网易一卡通15元 ×2", text(pay, R.id.tv_product_name));
        assertEquals("(万家币60点)", text(pay, R.id.tv_product_point));
        // Confirming the order creates it on the backend before any payment, and its amount is
        // already 60.
        final JSONObject unpaid = backend.order(text(pay, R.id.tv_order_no));
        assertEquals(60, unpaid.getInt("amount"));

        final EditText password = pay.findViewById(R.id.et_pay_pwd);
        // An empty password is refused with a toast. A wrong password gets a refusal from the
        // server, and the user's balance stays at 100.
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("密码不能为空", toast());
        password.setText("111111");
        pay.findViewById(R.id.btn_confirm).performClick();
        waitFor("the refusal", () -> "支付密码错误".equals(toast()));
        assertEquals(100, backend.user("alice").getInt("amount"));

        password.setText("123456");
        pay.findViewById(R.id.btn_confirm).performClick();
        // The right password sets the order's condition to 3. The app then returns to the card
        // list with FLAG_ACTIVITY_CLEAR_TOP, and the balance drops by 60, from 100 to 40.
        waitFor("the payment", () -> unpaid.getInt("condition") == 3);
        waitFor("the way back", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeGamePoint.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("支付成功", toast());
        assertEquals(40, backend.user("alice").getInt("amount"));

        // The bought-cards list holds the two cards. Row 1 matches the backend card at index 1,
        // shows the paid order's id, and its copy buttons put the card number and then the
        // password on the clipboard.
        cards.findViewById(R.id.ll_card_pwd).performClick();
        LifeGamePointCardPwd mine = opened(LifeGamePointCardPwd.class);
        final ListView list = mine.findViewById(R.id.lv_card_pwd);
        waitFor("the cards", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        JSONObject card = backend.data("life").getJSONArray("cards").getJSONObject(1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("网易一卡通15元", ((TextView) row.findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals(unpaid.getString("oid"), ((TextView) row.findViewById(R.id.tv_card_order_id)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        row.findViewById(R.id.btn_copy_id).performClick();
        assertEquals(card.getString("no"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row.findViewById(R.id.btn_copy_pwd).performClick();
        assertEquals(card.getString("pwd"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No log message may contain the card's password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(card.getString("pwd")));
        }
    }

    @Test
    public void tooSmallABalanceMakesNoOrderAndNoCardsShowTheEmptyView() throws Exception {
        LifeGamePoint cards = cards("alice", "abc123");
        LifeGamePointDetail detail = category(cards, 2);
        ((EditText) detail.findViewById(R.id.et_game_point_num)).setText("2");
        detail.findViewById(R.id.btn_buy_point).performClick();
        LifeGamePointPay order = opened(LifeGamePointPay.class);
        // Counting orders before confirming lets the test show that a refused purchase adds no
        // order. Two cards from category 2 cost more than the balance of 100.
        int orders = backend.orders.size();
        order.findViewById(R.id.btn_confirm).performClick();
        waitFor("the refusal", () -> "余额不足".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(orders, backend.orders.size());

        cards.findViewById(R.id.ll_card_pwd).performClick();
        LifeGamePointCardPwd mine = opened(LifeGamePointCardPwd.class);
        // With no cards bought, the test waits for the card-list request (a=index) and then
        // requires the empty view to be visible.
        waitFor("the card list", () -> server.requests().toString().contains("a=index"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fl_empty).getVisibility());
    }
}
