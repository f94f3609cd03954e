/*
 * Holds event classes; ShopListEvent wraps a list of goods so it can be passed as one object to
 * cart-addition handlers.
 */
package com.dalrerio.util;

import com.dalrerio.info.ShopInternetGoodsBean;

import java.util.ArrayList;

/**
 * 保存消息响应的Event
 */
public class MessageEvent {
    /**
     * 响应购物车添加商品事件
     */
    public static class ShopListEvent {
        /**
         * The list is stored as passed, and getShopList returns that same list.
         */
        private ArrayList<ShopInternetGoodsBean> shopList;
        public ShopListEvent(ArrayList<ShopInternetGoodsBean> shopList) {
            this.shopList = shopList;
        }

        public ArrayList<ShopInternetGoodsBean> getShopList() {
            return shopList;
        }
    }
}
