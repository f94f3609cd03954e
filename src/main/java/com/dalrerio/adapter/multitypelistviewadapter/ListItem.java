/*
 * Contract for a list row that builds its holder, fills it per position, and reports state.
 */
package com.dalrerio.adapter.multitypelistviewadapter;

import android.view.ViewGroup;

public interface ListItem {
    ViewHolder createViewHolder(ViewGroup parent);

    // 注入数据
    void updateHolder(final ViewHolder vh, int position);

    boolean isEnabled();

    boolean isSelected();
}
