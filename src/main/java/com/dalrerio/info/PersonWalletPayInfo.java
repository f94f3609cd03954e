/*
 * Data holder for one wallet order record. It carries a display text for the state (payState) and
 * a numeric state code (condition). It also holds merchant, points, date, time, order id and type.
 */
package com.dalrerio.info;

/**
 * 钱包里的一条订单记录
 */
public class PersonWalletPayInfo {
    /** 商家名称 */
    private String payLocation;
    /** 订单状态（文字） */
    private String payState;
    /** 点数 */
    private int payPoint;
    /**
     * Date and time are separate strings, kept exactly as given.
     */
    private String payDate;
    private String payTime;
    private String payOrderId;
    /** 订单类型（文字） */
    private String payType;
    /** 订单状态：0、1 未付款，2 未完成，3 已成交，4 已关闭 */
    private int condition;

    public String getPayLocation() {
        return payLocation;
    }

    public void setPayLocation(String payLocation) {
        this.payLocation = payLocation;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public int getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(int payPoint) {
        this.payPoint = payPoint;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCondition() {
        return condition;
    }

    /**
     * The value is not checked against 0 to 4. Both 0 and 1 mean unpaid, so code that tests for
     * unpaid must accept either value.
     */
    public void setCondition(int condition) {
        this.condition = condition;
    }
}
