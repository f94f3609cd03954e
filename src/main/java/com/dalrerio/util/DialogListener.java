package com.dalrerio.util;

import android.app.Dialog;
import android.view.View;

public interface DialogListener {
    /**
     * 点击了弹出框的按钮
     * @param position 点击按钮的位置
     * @param content 点击按钮的文字
     * @param view 点击的按钮
     * @param dialog 弹出的dialog
     */
    void onClick(int position, String content, View view, Dialog dialog);
}
