/*
 * Holds one item from the goods list of a venue identified by mid, plus the quantity the user
 * picked for the cart. A cash price and a points price are kept side by side, as a double and an
 * int. Several fields, such as category_id, code, price and enable, have only setters here, so no
 * method of this class reads them.
 */
package com.dalrerio.info;

import java.io.Serializable;

/**
 * 网吧商品：Netbar/getgoodsinfo 返回的一项，以及购物车中选择的数量
 */
public class ShopInternetGoodsBean implements Serializable {
    private int category_id;
    private int id;
    private String code;
    private String name;
    private String picture;
    /**
     * Cash price as a double, kept separate from salePrice, which is in points.
     */
    private double price;
    /**
     * Stored as the raw int from the reply; nothing in this class interprets it.
     */
    private int enable;
    /** 所属网吧 id */
    private int mid;
    /** 限购数量 */
    private int limit;
    /** 选择的数量 */
    private int num;
    /** 积分价（点） */
    private int salePrice;

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getNum() {
        return num;
    }

    /**
     * Stores the value as given; nothing here checks it against getLimit, so callers must enforce
     * the cap.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }
}
