package com.dalrerio.info;

/**
 * 附近的店铺：图片地址、名称、描述与距离
 */
public class ShopNearbyInfo {
    private String shopImg;
    private String shopTitle;
    private String shopDescribe;
    private String shopDistance;

    public String getShopImg() {
        return shopImg;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public String getShopDescribe() {
        return shopDescribe;
    }

    public String getShopDistance() {
        return shopDistance;
    }
}
