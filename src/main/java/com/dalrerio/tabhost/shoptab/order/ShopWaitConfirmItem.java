/*
 * Order summary row awaiting confirmation, showing item count, total and delivery fee texts and a
 * confirm button. The constructor takes the three texts and a shop id. onConfirmClickListener
 * registers the callback the confirm button invokes, and it must be set before any tap, because
 * the click handler does not check for null.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.MultiTypeArrayAdapter;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;

/**
 * @describe MultiItemAdapter的Item的各种Api的实现
 */

public class ShopWaitConfirmItem extends BaseListItem {
    /**
     * Display texts in order: count, total, delivery fee; updateHolder needs at least three
     * entries.
     */
    private String[] strings;
    private MultiTypeArrayAdapter adapter;
    private String shopId;
    private ConfirmReceive confirmReceive;
    private Context context;

    public void onConfirmClickListener(ConfirmReceive confirmReceive) {
        this.confirmReceive = confirmReceive;
    }

    /**
     * Callback with no arguments, so the caller must capture which shop it belongs to when
     * registering it.
     */
    public interface ConfirmReceive {
        void onClick();
    }

    public ShopWaitConfirmItem(Context mContext, String[] strings, String shopId) {
        super(mContext);
        this.strings = strings;
        this.shopId = shopId;

        this.context = mContext;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_wait_confirm_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        LineViewHolder h = (LineViewHolder) holder;
        h.tvGoodsNum.setText(strings[0]);
        h.tvTotalPrice.setText(strings[1]);
        h.tvSendPrice.setText(strings[2]);
        // A new listener replaces the previous one on every bind, so a reused row always calls the
        // current item's callback.
        h.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceive.onClick();

            }
        });

    }

    class LineViewHolder extends ViewHolder {
        TextView tvTotalPrice;
        TextView tvSendPrice;
        TextView tvConfirm;
        TextView tvGoodsNum;

        public LineViewHolder(View itemView) {
            super(itemView);
            tvTotalPrice = (TextView) itemView.findViewById(R.id.tv_total_price);
            tvSendPrice = (TextView) itemView.findViewById(R.id.tv_send_price);
            tvConfirm = (TextView) itemView.findViewById(R.id.tv_confirm);
            tvGoodsNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
        }
    }
}
