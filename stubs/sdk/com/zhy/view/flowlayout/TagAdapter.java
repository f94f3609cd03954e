package com.zhy.view.flowlayout;

import android.view.View;

/** Stand-in for the zhy flow layout library (not served): the tags a {@link TagFlowLayout} shows. */
public abstract class TagAdapter<T> {
    private final T[] data;

    public TagAdapter(T[] data) {
        this.data = data;
    }

    int getCount() {
        return data.length;
    }

    T getItem(int position) {
        return data[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
