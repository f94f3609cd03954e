/*
 * Plain data holder for a game card, with a getter and setter for every field. It covers
 * availability flags, category and price data, supplier product codes, and the card number and
 * secret once the card is bought.
 */
package com.dalrerio.info;

/**
 * 游戏点卡：类别、面值对应的商品，以及已购买的卡号卡密
 */
public class GameCardInfo {
    /** 是否启用 */
    private int enable;
    /** 是否可售：1 可售 */
    private int allowSale;
    /** 点卡类别编码 */
    private String categoryCode;
    /** 点卡名称 */
    private String categoryName;
    /** 面值 */
    private int parPrice;
    /** 对应的万家币点数 */
    private int wjYuan;
    private String productCode;
    /**
     * The String fields stay null until their setters are called. The int fields start at 0, which
     * for allowSale is not the saleable value 1.
     */
    private String supplierID;
    /** 卡号 */
    private String cardID;
    /** 卡密 */
    private String cardPwd;
    private String orderID;
    /** 购买时间 */
    private String time;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAllowSale() {
        return allowSale;
    }

    public void setAllowSale(int allowSale) {
        this.allowSale = allowSale;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getParPrice() {
        return parPrice;
    }

    /**
     * parPrice and wjYuan are separate ints, and nothing here keeps them in step.
     */
    public void setParPrice(int parPrice) {
        this.parPrice = parPrice;
    }

    public int getWjYuan() {
        return wjYuan;
    }

    public void setWjYuan(int wjYuan) {
        this.wjYuan = wjYuan;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(String supplierID) {
        this.supplierID = supplierID;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    /**
     * Stored as given, with no checks. The same holds for every setter in this class.
     */
    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
