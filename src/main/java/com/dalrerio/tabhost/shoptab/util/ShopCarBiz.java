/*
 * Applies the cart screen's actions to an in-memory list of shops, each holding goods with their
 * own selection flags, and hands counting, quantity updates, deletion and insertion to
 * ShoppingCartDao. A shop's flag is derived from its goods: it is selected only when it has goods
 * and all of them are selected, and the whole cart follows the same rule. The select methods
 * change the list in place and return the new select-all state for the caller's check icon.
 * getShoppingCount and getGoodsInfo read the same flags to total the selection and pick shops for
 * checkout.
 */
package com.dalrerio.tabhost.shoptab.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.ShopCarGoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车的业务：选择商品、改数量、统计选中商品，数据存取交给 ShoppingCartDao
 */
public class ShopCarBiz {

    /**
     * 显示前整理列表：商家的选中状态与其商品一致
     */
    public static void updateShopList(List<ShopCarGoodsInfo> list) {
        // Run this before showing a freshly loaded list so that every shop flag matches its goods;
        // a shop with no goods comes out unselected.
        for (ShopCarGoodsInfo shop : list) {
            shop.setGroupSelected(isAllSelected(shop));
        }
    }

    /**
     * 购物车中商品的条数，0 为空
     */
    public static int getGoodsCount() {
        return ShoppingCartDao.getInstance().getGoodsCount();
    }

    /**
     * 按选中状态显示勾选图标
     */
    public static void checkItem(boolean isSelected, ImageView iv) {
        iv.setImageResource(isSelected ? R.drawable.shop_car_checked : R.drawable.shop_car_unchecked);
    }

    /**
     * 选中商品的种数与总价（单价×数量之和），都是整数文本
     */
    public static String[] getShoppingCount(List<ShopCarGoodsInfo> list) {
        // Both totals start as the text "0" and grow through DecimalUtil; for example, selected
        // goods at 2.5×2 and 3×1 give count "2" and money "8.0".
        String selectedCount = "0";
        String selectedMoney = "0";
        for (ShopCarGoodsInfo shop : list) {
            for (ShopCarGoodsInfo.Goods goods : shop.getGoods()) {
                if (goods.isChildSelected()) {
                    // The count is in goods lines, not units: one selected line with number 3
                    // still adds only 1 here.
                    selectedCount = DecimalUtil.add(selectedCount, "1");
                    selectedMoney = DecimalUtil.add(selectedMoney, DecimalUtil.multiply(goods.getPrice(), goods.getNumber()));
                }
            }
        }
        return new String[]{selectedCount, selectedMoney};
    }

    /**
     * 切换一个商家及其全部商品的选中状态
     *
     * @return 是否全部选中
     */
    public static boolean selectGroup(List<ShopCarGoodsInfo> list, int groupPosition) {
        ShopCarGoodsInfo shop = list.get(groupPosition);
        // The new state is the opposite of the shop's current flag, and it is pushed to every item
        // so the shop and its goods agree.
        boolean selected = !shop.isGroupSelected();
        shop.setGroupSelected(selected);
        for (ShopCarGoodsInfo.Goods goods : shop.getGoods()) {
            goods.setChildSelected(selected);
        }
        return isAllSelected(list);
    }

    /**
     * 切换一件商品的选中状态，商家随之更新
     *
     * @return 是否全部选中
     */
    public static boolean selectOne(List<ShopCarGoodsInfo> list, int groupPosition, int childPosition) {
        ShopCarGoodsInfo shop = list.get(groupPosition);
        ShopCarGoodsInfo.Goods goods = shop.getGoods().get(childPosition);
        goods.setChildSelected(!goods.isChildSelected());
        // Unselecting any one item clears the shop's flag, and with it the select-all result.
        shop.setGroupSelected(isAllSelected(shop));
        return isAllSelected(list);
    }

    /**
     * 全选或全不选
     *
     * @param isSelectAll 当前是否全选
     * @return 新的全选状态
     */
    public static boolean selectAll(List<ShopCarGoodsInfo> list, boolean isSelectAll, ImageView iv) {
        // Flips the state the caller passes in rather than reading it from the list.
        boolean selected = !isSelectAll;
        for (ShopCarGoodsInfo shop : list) {
            shop.setGroupSelected(selected);
            for (ShopCarGoodsInfo.Goods goods : shop.getGoods()) {
                goods.setChildSelected(selected);
            }
        }
        checkItem(selected, iv);
        return selected;
    }

    /**
     * 商品数量加一或减一（至少为 1），显示并保存
     */
    public static void addOrReduceGoodsNum(boolean isAdd, ShopCarGoodsInfo.Goods goods, TextView tvNum) {
        // A non-numeric number throws here, before the view or the database is touched; reducing
        // stops at 1, so 1 stays 1 but is still written back.
        int num = Integer.parseInt(goods.getNumber());
        if (isAdd) {
            num++;
        } else if (num > 1) {
            num--;
        }
        goods.setNumber(String.valueOf(num));
        tvNum.setText(goods.getNumber());
        ShoppingCartDao.getInstance().updateGoodsNum(goods.getGoodsID(), goods.getNumber());
    }

    public static void delGood(String goodsId) {
        ShoppingCartDao.getInstance().deleteShoppingInfo(goodsId);
    }

    /**
     * 去结算的商家：有选中商品的那些
     */
    public static List<ShopCarGoodsInfo> getGoodsInfo(List<ShopCarGoodsInfo> list) {
        ArrayList<ShopCarGoodsInfo> selected = new ArrayList<>();
        for (ShopCarGoodsInfo shop : list) {
            for (ShopCarGoodsInfo.Goods goods : shop.getGoods()) {
                if (goods.isChildSelected()) {
                    // The break adds each shop once, however many of its goods are selected, and
                    // the whole shop object goes in, unselected goods included.
                    selected.add(shop);
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * @return 商品还不在购物车中、可以加入时为 true
     */
    public static boolean checkGoodsIfExist(String goodsId) {
        // Inverted on purpose: true means the DAO found nothing for this goodsId.
        return ShoppingCartDao.getInstance().checkGoodsIfExist(goodsId) == null;
    }

    public static void addGoodToCart(String productID, String num, String shopId, String shopName, String goodsId,
                                     String goodsName, String goodsDescribe, String price, String goodsImg) {
        ShoppingCartDao.getInstance().saveShoppingInfoDetail(productID, num, shopId, shopName, goodsId, goodsName,
                goodsDescribe, price, goodsImg);
    }

    private static boolean isAllSelected(ShopCarGoodsInfo shop) {
        for (ShopCarGoodsInfo.Goods goods : shop.getGoods()) {
            if (!goods.isChildSelected()) {
                return false;
            }
        }
        return !shop.getGoods().isEmpty();
    }

    private static boolean isAllSelected(List<ShopCarGoodsInfo> list) {
        for (ShopCarGoodsInfo shop : list) {
            if (!isAllSelected(shop)) {
                return false;
            }
        }
        return !list.isEmpty();
    }
}
