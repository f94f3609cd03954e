package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK (a billing service, not rebuilt): the app's handle on WeChat. */
public interface IWXAPI {
    boolean registerApp(String appId);
}
