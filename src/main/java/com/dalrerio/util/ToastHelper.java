/*
 * A single shared instance shows short toasts using ApplicationConfig's context, so callers need
 * no activity to show one.
 */
package com.dalrerio.util;

import android.widget.Toast;

import app.util.ApplicationConfig;

/**
 * 用应用的 Context 显示提示，不依赖当前界面
 */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void _toast(String msg) {
        Toast.makeText(ApplicationConfig.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
