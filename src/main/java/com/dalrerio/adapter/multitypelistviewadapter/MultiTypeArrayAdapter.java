/*
 * ListView adapter for rows of different ListItem kinds. Each distinct class added becomes one
 * view type, numbered in the order it was first added. getView reuses the ViewHolder tagged on a
 * convertView and lets the item bind it, so an item class must always build the same kind of
 * holder.
 */
package com.dalrerio.adapter.multitypelistviewadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示多种行的列表适配器：每种 ListItem 的类是一种视图类型，类型总数在构造时给出
 */
public class MultiTypeArrayAdapter extends BaseAdapter {
    private final int viewTypeCount;
    private final List<ListItem> items = new ArrayList<>();
    /**
     * The index in this list is the view type, e.g. adding A, B, A gives [A, B], so the rows have
     * types 0, 1, 0.
     */
    private final List<Class<?>> types = new ArrayList<>();

    /**
     * viewTypeCount must be at least the number of distinct item classes. A type index at or above
     * it makes ListView fail.
     */
    public MultiTypeArrayAdapter(int viewTypeCount) {
        this.viewTypeCount = viewTypeCount;
    }

    public void addItem(ListItem item) {
        items.add(item);
        if (!types.contains(item.getClass())) {
            types.add(item.getClass());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return types.indexOf(items.get(position).getClass());
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // A holder is created only when convertView is null. Otherwise ListView hands back a
            // view of the same type, so the tagged holder fits this item's class.
            holder = item.createViewHolder(parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        item.updateHolder(holder, position);
        return convertView;
    }
}
