/*
 * Blank list row with no bound data; ShopHistoryOrder appends one after each shop's rating row, so
 * neighbouring shops are visually separated in the multi-type list.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.view.View;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;

/**
 * @describe MultiItemAdapter的Item的各种Api的实现
 */

public class ShopEmpty extends BaseListItem {

    public ShopEmpty(Context mContext) {
        super(mContext);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_empty_item;
    }

    /**
     * Nothing to bind, because the row's look comes entirely from shop_empty_item.
     */
    @Override
    public void updateHolder(ViewHolder holder, int pos) {

    }

    /**
     * The holder looks up no views, since the row has no changing content.
     */
    class LineViewHolder extends ViewHolder {

        public LineViewHolder(View itemView) {
            super(itemView);
        }
    }
}
