/*
 * Holds one shipping address: a user id, the recipient's name and phone, the area and the detailed
 * address, through plain getters and setters. It is Serializable, so a whole address can travel as
 * one value, for example as an Intent extra between screens.
 */
package com.dalrerio.info;

import java.io.Serializable;

/**
 * 收货地址：tb_shopping_address 的一行
 */
public class ShopUserAddressInfo implements Serializable {
    /**
     * An int id defaults to 0 until setUserId is called.
     */
    private int userId;
    private String userName;
    private String userTel;
    private String userArea;
    private String userAddress;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }
}
