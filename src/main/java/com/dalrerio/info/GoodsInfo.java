/*
 * Holds an immutable item name and point cost. It is Serializable, so PointGoodsAdapter can send
 * it as an Intent extra.
 */
package com.dalrerio.info;

import java.io.Serializable;

/**
 * 积分商城的商品
 */
public class GoodsInfo implements Serializable {
    private String name;
    /** 兑换所需的积分 */
    private int amount;

    public GoodsInfo(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
