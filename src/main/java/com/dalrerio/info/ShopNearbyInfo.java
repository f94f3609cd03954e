/*
 * Holds one nearby-shop row: image address, name, description and distance text. The class
 * declares only getters, so nothing in it assigns the four fields, which start as null.
 */
package com.dalrerio.info;

/**
 * 附近店铺（ShopNearbyAdapter 的一行：图片地址、名称、描述、距离文字）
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
