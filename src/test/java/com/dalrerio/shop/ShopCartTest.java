/*
 * Drives the shop tab's hot goods, the cart, order confirmation, delivery addresses, orders
 * awaiting receipt, order history and a shop's own page. Each test checks what the screens show
 * and what ShoppingCartDao stores. addHotGoods taps the add buttons of chosen hot-goods rows, and
 * cart opens ShopCar from the menu. cartRow finds a shop or goods row in the expandable cart by
 * its text, and listRow builds any ListView row from its adapter. Prices read as 点 totals: three
 * of 品黛0 count 6点 in the cart, the 2点 its row shows per item.
 */
package com.dalrerio.shop;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerio.R;
import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.tabhost.persontab.PersonServiceCenter;
import com.dalrerio.tabhost.shoptab.ShopBusinessIntroduce;
import com.dalrerio.tabhost.shoptab.ShopCar;
import com.dalrerio.tabhost.shoptab.ShopCommitOrder;
import com.dalrerio.tabhost.shoptab.ShopTab;
import com.dalrerio.tabhost.shoptab.address.ShopEditUserAddress;
import com.dalrerio.tabhost.shoptab.address.ShopUserAddress;
import com.dalrerio.tabhost.shoptab.address.ShopUserAddressManage;
import com.dalrerio.tabhost.shoptab.order.ShopHistoryOrder;
import com.dalrerio.tabhost.shoptab.order.ShopWaitReceive;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopCartTest extends ShopTest {

    /** The shop tab with the hot goods of the given rows added to the cart (row 0: 宜家 品黛0 at 1, row 5: 万家5 开心果5 at 6). */
    private ShopTab addHotGoods(int... rows) throws Exception {
        ShopTab tab = shopTab();
        // The flow layout's parent is the hot-goods page, and the goods list is looked up inside
        // it.
        View page = (View) shown(tab, R.id.flowlayout).getParent();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        for (int position : rows) {
            row(list, position).findViewById(R.id.iv_add_shop_car).performClick();
        }
        return tab;
    }

    private ShopCar cart(ShopTab tab) throws Exception {
        shadowOf(tab).clickMenuItem(R.id.menu_shop_car);
        return opened(ShopCar.class);
    }

    /** The shown cart row (a shop or a goods) with this name. */
    private static View cartRow(ShopCar car, String name) {
        // The main looper is idled first, so pending list updates are laid out before the children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = car.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows carry a shop name and child rows a goods title, so both ids are tried on
            // every shown row.
            for (int id : new int[]{R.id.tv_shop_name, R.id.tv_goods_title}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null && name.contentEquals(view.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Only rows currently laid out as children are searched.
        throw new AssertionError("no cart row " + name);
    }

    /** A row of a list (header and footer included), shown or not. */
    private static View listRow(ListView list, int position) {
        // Building the view straight from the adapter reaches rows off screen, headers and
        // footers; the view is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<ShopCarGoodsInfo> stored() {
        // The DAO is a single instance shared by all the shop screens, so what one screen stores
        // the others read.
        return ShoppingCartDao.getInstance().getProductList();
    }

    @Test
    public void hotGoodsGoIntoTheCartOnce() throws Exception {
        ShopTab tab = addHotGoods(0);
        assertEquals("添加商品成功!", toast());
        // The hot-goods page shows five tags in its flow layout.
        assertEquals(5, ((TagFlowLayout) tab.findViewById(R.id.flowlayout)).getChildCount());
        // A second shop tab sees the same stored cart, so adding row 0 again is refused and
        // nothing is duplicated.
        addHotGoods(0);
        assertEquals("该商品已存在!", toast());
        ShopCar car = cart(tab);
        assertEquals("2点", text(cartRow(car, "品黛0"), R.id.tv_goods_price));
        assertEquals(1, stored().size());
        assertEquals("宜家", stored().get(0).getMerchantName());
    }

    @Test
    public void theCartCountsTheSelectedGoodsKeepsQuantitiesAndDeletes() throws Exception {
        ShopCar car = cart(addHotGoods(0, 5));
        // Nothing is selected yet, so the total is zero.
        assertEquals("0点", text(car, R.id.tv_price));
        cartRow(car, "品黛0").findViewById(R.id.fl_increase).performClick();
        cartRow(car, "品黛0").findViewById(R.id.fl_increase).performClick();
        assertEquals("3", text(cartRow(car, "品黛0"), R.id.tv_goods_amount));
        cartRow(car, "宜家").findViewById(R.id.fl_check_group).performClick();
        // Selecting the 宜家 shop counts its three 品黛0: 3 × 2 = 6点.
        assertEquals("6点", text(car, R.id.tv_price));
        cartRow(car, "开心果5").findViewById(R.id.fl_check_child).performClick();
        // Selecting 开心果5 adds 12点, making 18.
        assertEquals("18点", text(car, R.id.tv_price));
        // With everything selected, select-all first clears every selection to 0点, and a second
        // tap selects all again.
        car.findViewById(R.id.iv_selected_all).performClick();
        assertEquals("0点", text(car, R.id.tv_price));
        car.findViewById(R.id.iv_selected_all).performClick();
        assertEquals("18点", text(car, R.id.tv_price));

        cartRow(car, "开心果5").findViewById(R.id.tv_delete).performClick();
        // Deletion waits for the confirmation dialog's positive button.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("6点", text(car, R.id.tv_price));
        assertEquals(1, stored().size());
        // The quantity of the remaining goods is kept as the string "3".
        assertEquals("3", stored().get(0).getGoods().get(0).getNumber());
        cartRow(car, "品黛0").findViewById(R.id.tv_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With the last goods deleted, the empty-cart view replaces the totals bar and the DAO
        // holds nothing.
        assertEquals(View.VISIBLE, car.findViewById(R.id.rlShoppingCartEmpty).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.ll_count).getVisibility());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theOrderShowsTheSelectedGoodsAndTakesAnAddress() throws Exception {
        ShopCar car = cart(addHotGoods(0, 5));
        cartRow(car, "品黛0").findViewById(R.id.fl_increase).performClick();
        cartRow(car, "品黛0").findViewById(R.id.fl_check_child).performClick();
        car.findViewById(R.id.tv_pay).performClick();
        ShopCommitOrder order = opened(ShopCommitOrder.class);
        ListView list = order.findViewById(R.id.listView);
        assertEquals(8, list.getCount());
        assertEquals("宜家", text(listRow(list, 2), R.id.tv_title));
        View goods = listRow(list, 3);
        assertEquals("品黛0", text(goods, R.id.tv_goods_name));
        assertEquals("2", text(goods, R.id.tv_goods_price));
        assertEquals("2", text(goods, R.id.tv_goods_num));
        // Two of 品黛0 at 2 each give 4点, the same total the bottom bar shows.
        assertEquals("共1件商品，合计4点", text(listRow(list, 7), R.id.tv_notice));
        assertEquals("合计：4点", text(order, R.id.tv_total_price));

        // The notice stays visible until an address is chosen.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_notice).getVisibility());
        order.findViewById(R.id.ll_address).performClick();
        ShopEditUserAddress edit = opened(ShopEditUserAddress.class);
        fillAddress(edit, "张三", "13800000009", "长沙市芙蓉区", "五一大道1号");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen's result is not delivered by itself, so it is handed to the order screen
        // along with the intent the order started for a result.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(View.GONE, order.findViewById(R.id.tv_notice).getVisibility());
        assertEquals("张三", text(order, R.id.tv_user_name));
        assertEquals("长沙市芙蓉区五一大道1号", text(order, R.id.tv_address));

        order.findViewById(R.id.ll_address).performClick();
        ShopUserAddress pick = opened(ShopUserAddress.class);
        ListView addresses = pick.findViewById(R.id.lv_user_address);
        // Choosing the first address returns it as the serializable "address" extra.
        addresses.performItemClick(listRow(addresses, 0), 0, 0);
        assertEquals("13800000009", ((com.dalrerio.info.ShopUserAddressInfo) shadowOf(pick).getResultIntent()
                .getSerializableExtra("address")).getUserTel());
    }

    @Test
    public void theNoteToAShopReportsEachEditOnceAfterScrolling() throws Exception {
        ShopCar car = cart(addHotGoods(0, 5));
        car.findViewById(R.id.iv_selected_all).performClick();
        car.findViewById(R.id.tv_pay).performClick();
        ListView list = opened(ShopCommitOrder.class).findViewById(R.id.listView);
        // Scrolling down and back makes the list rebind its rows before the note field is
        // searched.
        list.scrollListBy(1000);
        list.scrollListBy(-1000);
        EditText note = null;
        // The loop stops at the first shown row that has the note field.
        for (int i = 0; note == null && i < list.getChildCount(); i++) {
            note = list.getChildAt(i).findViewById(R.id.et_shop_message);
        }
        // Logs under the tag "aaa" report note edits: one setText must add exactly one entry, even
        // after the rows were rebound.
        int logged = ShadowLog.getLogsForTag("aaa").size();
        note.setText("放门口");
        assertEquals(logged + 1, ShadowLog.getLogsForTag("aaa").size());
    }

    private static void fillAddress(ShopEditUserAddress edit, String name, String tel, String area, String address) {
        ((EditText) edit.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_user_tel)).setText(tel);
        ((EditText) edit.findViewById(R.id.et_user_area)).setText(area);
        ((EditText) edit.findViewById(R.id.et_user_address)).setText(address);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        ShopTab tab = shopTab();
        shadowOf(tab).clickMenuItem(R.id.menu_setting);
        // The controller is kept so pause() and resume() can later make the screen reload its
        // list.
        ActivityController<ShopUserAddressManage> manage = openedController(ShopUserAddressManage.class);
        ListView list = manage.get().findViewById(R.id.lv_user_address_manage);
        assertEquals(1, list.getCount());
        // With no address, the single row is a disabled one that holds the manage button.
        assertFalse(list.getAdapter().isEnabled(0));
        list.findViewById(R.id.btn_manage_address).performClick();
        ShopEditUserAddress edit = opened(ShopEditUserAddress.class);
        // A new address has no delete button.
        assertEquals(View.GONE, edit.findViewById(R.id.btn_delete).getVisibility());
        fillAddress(edit, "张三", "", "长沙市芙蓉区", "五一大道1号");
        edit.findViewById(R.id.btn_save).performClick();
        // An empty phone is refused, and the edit screen stays open.
        assertEquals("请完善收货人地址", toast());
        assertFalse(edit.isFinishing());
        fillAddress(edit, "张三", "13800000009", "长沙市芙蓉区", "五一大道1号");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", toast());
        // Pausing and resuming makes the list show the saved address.
        manage.pause().resume();
        assertEquals("13800000009", text(listRow(list, 0), R.id.tv_user_tel));

        list.performItemClick(listRow(list, 0), 0, 0);
        edit = opened(ShopEditUserAddress.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("张三", text(edit, R.id.et_user_name));
        ((EditText) edit.findViewById(R.id.et_user_tel)).setText("13900000000");
        edit.findViewById(R.id.btn_save).performClick();
        manage.pause().resume();
        // Two rows here and one after the deletion, with no address left, show that saving the
        // edit replaced the address rather than adding one.
        assertEquals(2, list.getCount());
        assertEquals("13900000000", text(listRow(list, 0), R.id.tv_user_tel));

        list.performItemClick(listRow(list, 0), 0, 0);
        edit = opened(ShopEditUserAddress.class);
        edit.findViewById(R.id.btn_delete).performClick();
        // Deleting also asks for confirmation and closes the edit screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        manage.pause().resume();
        assertEquals(1, list.getCount());
        assertFalse(ShoppingCartDao.getInstance().hasAddress());
    }

    @Test
    public void confirmingReceiptOfAShopRemovesItsGoods() throws Exception {
        ShopTab tab = addHotGoods(0, 5);
        shadowOf(tab).clickMenuItem(R.id.menu_wait_check);
        ShopWaitReceive wait = opened(ShopWaitReceive.class);
        ListView list = wait.findViewById(R.id.listView);
        // Both shops' orders are listed, four rows per shop.
        assertEquals(8, list.getCount());
        // The two shops may come in either order, so the 宜家 block starts at row 0 or row 4.
        int yijia = "宜家".equals(text(listRow(list, 0), R.id.tv_title)) ? 0 : 4;
        assertEquals("预计30分钟后到达", text(listRow(list, yijia), R.id.tv_notice));
        assertEquals("×1", text(listRow(list, yijia + 1), R.id.tv_goods_num));
        // The third row of a block holds the count, the total and the confirm button.
        View confirm = listRow(list, yijia + 2);
        assertEquals("共1件", text(confirm, R.id.tv_goods_num));
        assertEquals("合:2点", text(confirm, R.id.tv_total_price));
        confirm.findViewById(R.id.tv_confirm).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming closes the screen, which then opens again with the remaining orders.
        assertTrue(wait.isFinishing());
        ListView again = opened(ShopWaitReceive.class).findViewById(R.id.listView);
        // Only the four rows of 万家5 remain, and the DAO keeps just that shop.
        assertEquals(4, again.getCount());
        assertEquals("万家5", text(listRow(again, 0), R.id.tv_title));
        assertEquals(1, stored().size());
    }

    @Test
    public void anOrderOfTheHistoryIsRatedOrComplainedAbout() throws Exception {
        ShopTab tab = addHotGoods(0);
        shadowOf(tab).clickMenuItem(R.id.menu_history);
        ShopHistoryOrder history = opened(ShopHistoryOrder.class);
        ListView list = history.findViewById(R.id.listView);
        // Row 2 of the history list carries the totals and the rating button.
        View rating = listRow(list, 2);
        assertEquals("共1件商品", text(rating, R.id.tv_goods_num));
        assertEquals("合计:2点", text(rating, R.id.tv_total_price));
        rating.findViewById(R.id.tv_rating).performClick();
        // Idling lets the fragment transaction commit, so the "evaluate" fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View evaluate = history.getFragmentManager().findFragmentByTag("evaluate").getView();
        ((RatingBar) evaluate.findViewById(R.id.flexibleRatingBar)).setRating(4f);
        // A rating of 4 is shown with one decimal place.
        assertEquals("您给出的评分为：4.0分", text(evaluate, R.id.tv_notice));
        history.findViewById(R.id.btn_complain).performClick();
        opened(PersonServiceCenter.class);
        history.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Committing removes the evaluate fragment.
        assertNull(history.getFragmentManager().findFragmentByTag("evaluate"));
    }

    @Test
    public void theShopPageExpandsSortsAndAddsItsGoods() throws Exception {
        ShopCar car = cart(addHotGoods(0));
        // Tapping the shop's name in the cart opens that shop's page.
        cartRow(car, "宜家").findViewById(R.id.tv_shop_name).performClick();
        ShopBusinessIntroduce shop = opened(ShopBusinessIntroduce.class);
        TextView introduce = shop.findViewById(R.id.tv_introduce);
        // Each tap on the notice toggles the introduction between 500 lines and 2 lines.
        shop.findViewById(R.id.ll_notice).performClick();
        assertEquals(500, introduce.getMaxLines());
        shop.findViewById(R.id.ll_notice).performClick();
        assertEquals(2, introduce.getMaxLines());

        // Sorting by price marks the price tab and hides the marker of the other tab.
        shop.findViewById(R.id.ll_price).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.v_price).getVisibility());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.v_ave).getVisibility());
        // After the sort, row 1 holds the first goods.
        View first = row(shop.findViewById(R.id.recyclerview), 1);
        assertEquals("炭烧", text(first, R.id.tv_goods_title));
        assertEquals("20", text(first, R.id.tv_goods_price));
        first.findViewById(R.id.tv_shop_car).performClick();
        assertEquals("添加商品成功!", toast());

        shadowOf(shop).clickMenuItem(R.id.menu_shop_car);
        ShopCar again = opened(ShopCar.class);
        assertEquals("40点", text(cartRow(again, "炭烧"), R.id.tv_goods_price));
        assertEquals(2, stored().size());
    }
}
