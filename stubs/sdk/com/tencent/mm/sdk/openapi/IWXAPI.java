package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/** Stand-in for the WeChat SDK (a billing service, not rebuilt): the app's handle on WeChat. */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a payment request to WeChat; false when WeChat did not take it. */
    boolean sendReq(PayReq req);
}
