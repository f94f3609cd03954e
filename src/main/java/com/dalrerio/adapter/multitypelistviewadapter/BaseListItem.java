/*
 * Abstract base for one kind of row in MultiTypeArrayAdapter. createViewHolder inflates the layout
 * from onGetItemLayoutRes into the parent without attaching it, then passes the view to
 * onCreateViewHolder. Subclasses fill rows in updateHolder.
 */
package com.dalrerio.adapter.multitypelistviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一种行的基类：按 onGetItemLayoutRes() 加载布局，交给子类生成 ViewHolder
 */
public abstract class BaseListItem implements ListItem {
    protected Context mContext;

    public BaseListItem(Context mContext) {
        this.mContext = mContext;
    }

    protected abstract ViewHolder onCreateViewHolder(View itemView);

    protected abstract int onGetItemLayoutRes();

    @Override
    public abstract void updateHolder(ViewHolder holder, int pos);

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(onGetItemLayoutRes(), parent, false);
        return onCreateViewHolder(itemView);
    }

    @Override
    public boolean isEnabled() {
        // MultiTypeArrayAdapter.isEnabled returns this, so rows cannot be clicked unless a
        // subclass returns true.
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
