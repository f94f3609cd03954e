package com.tencent.mm.sdk.modelpay;

/** Stand-in for the WeChat SDK (a billing service, not rebuilt): a payment request. */
public class PayReq {
}
