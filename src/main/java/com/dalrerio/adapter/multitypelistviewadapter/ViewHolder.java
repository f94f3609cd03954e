/*
 * Wraps one row's root view; subclasses find their child views in the constructor.
 */
package com.dalrerio.adapter.multitypelistviewadapter;

import android.view.View;

/**
 * 一行的视图，子类在构造时查找其中的控件
 */
public class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
