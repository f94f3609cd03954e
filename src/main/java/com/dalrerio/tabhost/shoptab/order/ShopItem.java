/*
 * List row with a title and a notice line. Both come from the string array given to the
 * constructor and are copied into the two text views of order_shop_item on each bind.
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

public class ShopItem extends BaseListItem {


    String[] list;

    public ShopItem(Context mContext, String[] list) {
        super(mContext);
        this.list = list;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.order_shop_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        // list must hold at least two entries: index 0 goes to the title and index 1 to the
        // notice, otherwise the bind throws ArrayIndexOutOfBoundsException.
        LineViewHolder h = (LineViewHolder) holder;
        h.tvTitle.setText(list[0]);//控制标题
        h.tvNotice.setText(list[1]);//控制提醒
    }

    class LineViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvNotice;

        /**
         * Views are found once per inflated row and reused for later binds.
         */
        public LineViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvNotice = (TextView) itemView.findViewById(R.id.tv_notice);
        }
    }
}
