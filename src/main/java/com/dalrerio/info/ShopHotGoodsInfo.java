/*
 * Plain holder for one mall item, used both for hot-selling goods and for an entry on a shop page.
 * It stores the owning shop, the item's id, title, description and price text, an image given
 * either as an address or as an int resource, and a flag for showing discount information. Unlike
 * the cart and address classes, it is not Serializable.
 */
package com.dalrerio.info;

/**
 * 商城商品：热卖商品与店铺页的一项
 */
public class ShopHotGoodsInfo {
    /**
     * The shop fields let one item carry its seller, so a list can mix items from several shops.
     */
    private String shopId;
    private String shopName;
    private String goodsId;
    /** 商品图片地址 */
    private String goodsImg;
    /** 商品图片资源 */
    private int goodsPic;
    private String goodsTitle;
    private String goodsDescribe;
    /** 单价，整数文本 */
    private String goodsPrice;
    /** 是否显示优惠信息 */
    private boolean showDiscount;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public int getGoodsPic() {
        return goodsPic;
    }

    /**
     * The int field defaults to 0 until this is called; goodsImg is kept separately, and both can
     * be set at once.
     */
    public void setGoodsPic(int goodsPic) {
        this.goodsPic = goodsPic;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    /**
     * Kept as text; callers that add or compare prices must parse it first.
     */
    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public boolean isShowDiscount() {
        return showDiscount;
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }
}
