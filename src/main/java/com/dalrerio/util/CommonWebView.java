/*
 * Shows the shared web page screen, and when the int extra userAgreement is 1 it puts the
 * agreement address into the url extra of its own intent.
 */
package com.dalrerio.util;

import android.os.Bundle;

import com.dalrerio.tabhost.BActivity;

/**
 * 通用网页界面：extra "userAgreement" 为 1 时显示用户协议
 */
public class CommonWebView extends BActivity {
    /** 用户协议页面 */
    public static final String USER_AGREEMENT_URL = "https://app.shop.example/index.php/Reg/agreement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra("userAgreement", 0) == 1) {
            getIntent().putExtra("url", USER_AGREEMENT_URL);
        }
        // The extra is written before BActivity.onCreate runs, so the base screen finds it in the
        // intent.
        super.onCreate(savedInstanceState);
    }
}
