package com.dalrerio.util;

import android.app.Dialog;
import android.view.View;

public interface DialogListener {
    /**
     * 点击了弹出框的按钮
     * @param amount 输入的金额
     * @param payPwd 输入的支付密码
     * @param view 点击的按钮
     * @param dialog 弹出的dialog
     */
    void onClick(int amount, String payPwd, View view, Dialog dialog);
}
