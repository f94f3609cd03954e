package com.tencent.mm.sdk.modelpay;

/** Stand-in for the WeChat SDK (a billing service, not rebuilt): a payment request, filled from the server's prepay data. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
