/*
 * Covers buying goods in an internet bar. The shop tab lists the nearest bars, a bar's goods
 * screen builds a cart, checkout opens the pay screen, and payment takes the pay password in a
 * dialog. pickGoods opens the first bar and adds the given rows, checkOut opens the pay screen,
 * pay types the password, and lastOrder reads the newest order the backend recorded. The tests
 * then check the wallet amount and the order's condition, amount, mid and extra, and that refusals
 * spend nothing.
 */
package com.dalrerio.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.shoptab.ShopInternetBarClassification;
import com.dalrerio.tabhost.shoptab.ShopInternetBarGoods;
import com.dalrerio.tabhost.shoptab.ShopInternetBarPay;
import com.dalrerio.tabhost.shoptab.ShopTab;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util.HttpUtil;
import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopInternetBarTest extends ShopTest {

    /** The shop tab, the nearest bar's goods screen, and the first {@code count} goods added to the cart. */
    private ShopInternetBarGoods pickGoods(int... rows) throws Exception {
        ShopTab tab = shopTab();
        // Row 0 is the nearest bar, 星空网咖, whose goods screen gets mid 1.
        row(shown(tab, R.id.recyclerview), 0).performClick();
        ShopInternetBarGoods goods = opened(ShopInternetBarGoods.class);
        RecyclerView list = goods.findViewById(R.id.recyclerview);
        for (int position : rows) {
            row(list, position).findViewById(R.id.iv_add_shop_car).performClick();
        }
        return goods;
    }

    private ShopInternetBarPay checkOut(ShopInternetBarGoods goods) throws Exception {
        goods.findViewById(R.id.tv_commit).performClick();
        return opened(ShopInternetBarPay.class);
    }

    /** Taps 支付 and enters the pay password in the dialog. */
    private void pay(ShopInternetBarPay pay, String password) {
        pay.findViewById(R.id.tv_pay).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_num)).setText(password);
        // The positive button submits the typed password.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private JSONObject lastOrder() {
        // The newest order is the last one in the backend's list.
        return backend.orders.get(backend.orders.size() - 1);
    }

    @Test
    public void theShopTabListsTheNearestBarsAndOpensTheirGoods() throws Exception {
        ShopTab tab = shopTab();
        TabLayout tabs = tab.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("网吧消费", tabs.getTabAt(0).getText().toString());
        assertEquals("热卖商品", tabs.getTabAt(1).getText().toString());
        RecyclerView bars = shown(tab, R.id.recyclerview);
        View first = row(bars, 0);
        assertEquals("星空网咖", text(first, R.id.tv_store_name));
        assertEquals("五一大道200号", text(row(bars, 1), R.id.tv_store_location));
        assertEquals(2, bars.getAdapter().getItemCount());
        first.performClick();
        ShopInternetBarGoods goods = opened(ShopInternetBarGoods.class);
        assertEquals(1, goods.getIntent().getIntExtra("mid", 0));

        // Going back from the shop tab returns the main activity to its first tab with the first
        // radio button checked.
        tab.onBackPressed();
        MainTabActivity main = (MainTabActivity) tab.getParent();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertEquals(R.id.radio_button0, main.radioGroup.getCheckedRadioButtonId());
    }

    @Test
    public void goodsAreAddedOnceAndCheckingOutNeedsALoginAndGoods() throws Exception {
        ShopInternetBarGoods goods = pickGoods();
        RecyclerView list = goods.findViewById(R.id.recyclerview);
        assertEquals("可口可乐", text(row(list, 0), R.id.tv_goods_name));
        assertEquals("15点", text(row(list, 2), R.id.tv_goods_price));
        // Checkout is refused without a login even before any goods are added.
        goods.findViewById(R.id.tv_commit).performClick();
        assertEquals("请先登录", toast());

        row(list, 0).findViewById(R.id.iv_add_shop_car).performClick();
        assertEquals("添加成功", toast());
        row(list, 0).findViewById(R.id.iv_add_shop_car).performClick();
        assertEquals("该商品已经添加", toast());
        row(list, 2).findViewById(R.id.iv_add_shop_car).performClick();
        // Only two goods are counted because the repeated cola was refused: 10 for the cola plus
        // 15 for row 2 gives 25点.
        assertEquals("2", text(goods, R.id.tv_goods_num));
        assertEquals("25点", text(goods, R.id.tv_total_price));
        goods.findViewById(R.id.tv_commit).performClick();
        assertEquals("请先登录", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        logIn("alice", "abc123");
        // A new goods screen starts with an empty cart, so after logging in the refusal is about
        // the missing goods.
        ShopInternetBarGoods empty = pickGoods();
        empty.findViewById(R.id.tv_commit).performClick();
        assertEquals("请添加商品后再来", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payingWithThePayPasswordDebitsTheWalletAndReturnsToTheGoods() throws Exception {
        // A 30 balance covers rows 0 and 1 at 10 each; paying 20 leaves 10.
        backend.user("alice").put("amount", 30);
        logIn("alice", "abc123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button4).performClick();
        ShopInternetBarPay pay = checkOut(pickGoods(0, 1));
        assertEquals("30", text(pay, R.id.tv_rest_price));
        assertEquals("20点", text(pay, R.id.tv_total_price));
        pay(pay, "123456");
        Intent[] next = new Intent[1];
        // The one-element array carries the captured intent out of the lambda, which can only
        // capture effectively final locals.
        waitFor("the goods again", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // the goods screen below closes at once (CLEAR_TOP) and cancels every request of the shared client
        HttpUtil.getAsyncHttpClient().cancelAllRequests(true);
        ShopInternetBarGoods again = Robolectric.buildActivity(ShopInternetBarGoods.class, next[0]).setup().get();
        assertEquals("支付成功", toast());
        assertEquals(1, again.getIntent().getIntExtra("mid", 0));
        assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(10, backend.user("alice").getInt("amount"));
        JSONObject order = lastOrder();
        // Condition 3 marks the paid order; the order of a refused payment stays at 1, as the
        // wrong-password test shows.
        assertEquals(3, order.getInt("condition"));
        assertEquals(20, order.getInt("amount"));
        assertEquals(1, order.getInt("mid"));
        // alice is not online at a PC here, so the order carries no extra.
        assertFalse(order.has("extra"));

        // the app now knows the new balance: 我的 shows it, and the next checkout refuses an order over it
        main.findViewById(R.id.radio_button0).performClick();
        main.findViewById(R.id.radio_button4).performClick();
        assertEquals("10", text(main.getCurrentActivity().getWindow().getDecorView(), R.id.tv_balance));
        pay = checkOut(pickGoods(0, 1));
        assertEquals("10", text(pay, R.id.tv_rest_price));
        // With 10 left and a total of 20, payment is refused on the device: the count of requests
        // to the server stays the same.
        int requests = server.requests().size();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("余额不足", toast());
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void theAmountPaidIsTheTotalShownAfterQuantitiesChangeWithinTheLimit() throws Exception {
        logIn("alice", "abc123");
        ShopInternetBarPay pay = checkOut(pickGoods(0, 2));
        RecyclerView rows = pay.findViewById(R.id.recyclerview);
        View cola = row(rows, 0);
        View noodles = row(rows, 1);
        cola.findViewById(R.id.fl_decrease).performClick();
        for (int i = 0; i < 3; i++) {
            noodles.findViewById(R.id.fl_increase).performClick();
        }
        // The cola does not drop below 1, and three taps take the noodles only from 1 to 2, the
        // limit.
        assertEquals("1", text(cola, R.id.tv_goods_amount));
        assertEquals("2", text(noodles, R.id.tv_goods_amount));
        // 10 for the cola plus 2 × 15 gives 40, and 100 − 40 leaves 60.
        assertEquals("40点", text(pay, R.id.tv_total_price));
        pay(pay, "123456");
        opened(ShopInternetBarGoods.class);
        assertEquals(60, backend.user("alice").getInt("amount"));
        assertEquals(40, lastOrder().getInt("amount"));
        assertEquals(3, lastOrder().getInt("condition"));
    }

    @Test
    public void theGoodsGoToThePcTheUserIsOnlineAtInThisBar() throws Exception {
        logIn("alice", "abc123");
        JSONObject alice = backend.user("alice");
        // alice is online at a PC of bar 2, so the order in bar 1 gets no PC.
        backend.newOrder(alice, backend.merchant(2), 10, 0, "pay").put("condition", 2).put("extra", "B03");
        pay(checkOut(pickGoods(0)), "123456");
        opened(ShopInternetBarGoods.class);
        assertFalse(lastOrder().has("extra"));

        // Now she is online at A08 in bar 1, and the new order carries that PC as extra.
        backend.newOrder(alice, backend.merchant(1), 10, 0, "pay").put("condition", 2).put("extra", "A08");
        pay(checkOut(pickGoods(0)), "123456");
        opened(ShopInternetBarGoods.class);
        assertEquals("A08", lastOrder().getString("extra"));
        // Two purchases of row 0 at 10 each take 100 down to 80.
        assertEquals(80, alice.getInt("amount"));
    }

    @Test
    public void aWrongOrEmptyPasswordOrTooSmallABalancePaysNothing() throws Exception {
        // 85 of the 100 is frozen, so only 15 can be spent against a total of 20, and payment is
        // refused before the dialog.
        backend.user("alice").put("frozen_amount", 85);
        logIn("alice", "abc123");
        ShopInternetBarPay pay = checkOut(pickGoods(0, 1));
        assertEquals("15", text(pay, R.id.tv_rest_price));
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("余额不足", toast());

        backend.user("alice").put("frozen_amount", 0);
        logIn("alice", "abc123");
        pay = checkOut(pickGoods(0, 1));
        // An empty password sets the field's error, and no request goes to a path ending in
        // user.lastqrcode.
        pay(pay, "");
        TextInputLayout field = ShadowDialog.getLatestDialog().findViewById(R.id.til_pwd);
        assertEquals("密码不能为空", String.valueOf(field.getError()));
        for (Request request : server.requests()) {
            assertFalse(request.path.endsWith("user.lastqrcode"));
        }

        // The old dialog is dismissed so the latest dialog is the new one.
        ShadowDialog.getLatestDialog().dismiss();
        pay(pay, "111111");
        // The server's answer arrives later, so the toast is waited for; the wallet stays at 100
        // and the order stays at condition 1.
        waitFor("the answer", () -> "支付密码错误".equals(toast()));
        assertEquals(100, backend.user("alice").getInt("amount"));
        assertEquals(1, lastOrder().getInt("condition"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deletedRowsGoBackToTheGoodsAndAnEmptyCartCannotBePaid() throws Exception {
        logIn("alice", "abc123");
        ShopInternetBarGoods goods = pickGoods(0, 1);
        ShopInternetBarPay pay = checkOut(goods);
        RecyclerView rows = pay.findViewById(R.id.recyclerview);
        row(rows, 0).findViewById(R.id.tv_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the cola leaves 红牛 at 10点.
        assertEquals("10点", text(pay, R.id.tv_total_price));
        assertEquals("红牛", text(row(rows, 0), R.id.tv_goods_title));
        pay.findViewById(R.id.ll_back).performClick();
        assertTrue(pay.isFinishing());
        // the result crosses to the goods screen as a copy, as on a phone
        Parcel parcel = Parcel.obtain();
        shadowOf(pay).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivityForResult().intent,
                shadowOf(pay).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        // The goods screen now counts the single remaining item.
        assertEquals("1", text(goods, R.id.tv_goods_num));
        assertEquals("10点", text(goods, R.id.tv_total_price));

        pay = checkOut(goods);
        row((RecyclerView) pay.findViewById(R.id.recyclerview), 0).findViewById(R.id.tv_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With the last row deleted, the total is 0, and paying is refused.
        assertEquals("0点", text(pay, R.id.tv_total_price));
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("购物车不能为空", toast());
    }

    @Test
    public void aCategoryOfTheGridOpensTheGoods() throws Exception {
        // The category grid is built on its own; the third of its eight entries, 坚果, opens goods
        // with mid 2.
        ShopInternetBarClassification grid = Robolectric.buildActivity(ShopInternetBarClassification.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        assertEquals(8, list.getAdapter().getItemCount());
        View third = row(list, 2);
        assertEquals("坚果", text(third, R.id.tv_type_name));
        third.performClick();
        assertEquals(2, opened(ShopInternetBarGoods.class).getIntent().getIntExtra("mid", -1));
    }
}
