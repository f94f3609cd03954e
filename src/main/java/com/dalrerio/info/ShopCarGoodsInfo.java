/*
 * Holds one merchant's block in the shopping cart: the merchant's id, name and description, a
 * selection flag for the whole group, and the list of goods under it, each with its own selection
 * flag. This class and the nested Goods both implement Serializable, which Java serialization
 * needs before the whole object graph, including every Goods in the list, can be written out.
 * Price and quantity are kept as text, so a total must parse them first: price "12" and number "3"
 * give 36.
 */
package com.dalrerio.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中的一个商家及其商品
 */
public class ShopCarGoodsInfo implements Serializable {
    private String merID;
    private String merchantName;
    /**
     * No method in this class assigns it, so through this class's own API it stays null.
     */
    private String shopDescribe;
    /**
     * Selection flag for the whole merchant group; it is stored apart from each item's
     * childSelected, and nothing here keeps the two in step.
     */
    private boolean groupSelected;
    /**
     * Starts as an empty list, so getGoods returns a list rather than null until setGoods is
     * called, possibly with null.
     */
    private ArrayList<Goods> goods = new ArrayList<>();

    public String getMerID() {
        return merID;
    }

    public void setMerID(String merID) {
        this.merID = merID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getShopDescribe() {
        return shopDescribe;
    }

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this object.
     */
    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<Goods> goods) {
        this.goods = goods;
    }

    /**
     * 购物车中的一件商品
     */
    public static class Goods implements Serializable {
        private String goodsID;
        private String goodsName;
        private String pdtDesc;
        /** 单价，整数文本 */
        private String price;
        private String goodsLogo;
        /** 数量，整数文本 */
        private String number;
        private boolean childSelected;

        public String getGoodsID() {
            return goodsID;
        }

        public void setGoodsID(String goodsID) {
            this.goodsID = goodsID;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getPdtDesc() {
            return pdtDesc;
        }

        public void setPdtDesc(String pdtDesc) {
            this.pdtDesc = pdtDesc;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Stored as given; code that sums prices must parse the text, and non-numeric text would
         * make Integer.parseInt throw.
         */
        public void setPrice(String price) {
            this.price = price;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }

        public String getNumber() {
            return number;
        }

        /**
         * Stored as text like the price; nothing here checks that it is a positive integer.
         */
        public void setNumber(String number) {
            this.number = number;
        }

        public boolean isChildSelected() {
            return childSelected;
        }

        /**
         * Per-item flag, set independently of the group's groupSelected.
         */
        public void setChildSelected(boolean childSelected) {
            this.childSelected = childSelected;
        }
    }
}
