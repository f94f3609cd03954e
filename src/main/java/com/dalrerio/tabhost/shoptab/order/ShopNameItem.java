/*
 * Shop header row showing a name and a notice, with the notice drawn in a color the caller
 * chooses. The constructor keeps the string array and the color. Each bind writes list[0], list[1]
 * and the color into the views of shop_name_item.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;

/**
 * @describe MultiItemAdapter的Item的各种Api的实现
 */

public class ShopNameItem extends BaseListItem {


    String[] list;
    /**
     * ARGB color int; for example, 0xFF3CBAFF from ShopHistoryOrder is fully opaque.
     */
    int color;
    public ShopNameItem(Context mContext,String[] list,int color) {
        super(mContext);
        this.list=list;
        this.color=color;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_name_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        LineViewHolder h = (LineViewHolder) holder;
        h.tvTitle.setText(list[0]);//控制名字
        h.tvNotice.setText(list[1]);//控制提醒
        // Set on every bind so a reused row does not keep the previous item's color.
        h.tvNotice.setTextColor(color);

    }

    class LineViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvNotice;

        public LineViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvNotice = (TextView) itemView.findViewById(R.id.tv_notice);
        }
    }
}
