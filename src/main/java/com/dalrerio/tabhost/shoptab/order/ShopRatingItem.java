/*
 * Order summary row with texts for item count, total and delivery fee, plus either an evaluate
 * button or a done label. The constructor takes the three texts and the rated flag.
 * UserEvaluateClickListener must register the callback before the button is tapped, because the
 * click handler calls it without a null check.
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

public class ShopRatingItem extends BaseListItem {
    /**
     * true shows tvSuccess and hides tvRating; false does the reverse.
     */
    private boolean isRated;

    private UserEvaluateClick userEvaluateClick;

    public void UserEvaluateClickListener(UserEvaluateClick userEvaluateClick) {
        this.userEvaluateClick = userEvaluateClick;
    }

    public interface UserEvaluateClick {
        void onClick();
    }

    /**
     * Three display texts in order: count, total, delivery fee. Fewer than three makes
     * updateHolder throw ArrayIndexOutOfBoundsException.
     */
    private String[] strings;

    public ShopRatingItem(Context mContext, String[] strings, boolean isRated) {
        super(mContext);
        this.strings = strings;
        this.isRated = isRated;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_rating_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        LineViewHolder h = (LineViewHolder) holder;
        h.tvGoodsNum.setText(strings[0]);
        h.tvTotalPrice.setText(strings[1]);
        h.tvSendPrice.setText(strings[2]);

        // Both views are set in either branch, because a reused row may still carry the other
        // state from a previous bind.
        if (isRated) {
            h.tvRating.setVisibility(View.GONE);
            h.tvSuccess.setVisibility(View.VISIBLE);
        } else {
            h.tvRating.setVisibility(View.VISIBLE);
            h.tvSuccess.setVisibility(View.GONE);
        }

        // Attached even when tvRating is GONE. A GONE view receives no clicks, so the callback
        // only fires when isRated is false.
        h.tvRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEvaluateClick.onClick();
            }
        });

    }

    class LineViewHolder extends ViewHolder {
        TextView tvTotalPrice;
        TextView tvSendPrice;
        TextView tvRating;
        TextView tvGoodsNum;
        TextView tvSuccess;


        public LineViewHolder(View itemView) {
            super(itemView);
            tvTotalPrice = (TextView) itemView.findViewById(R.id.tv_total_price);
            tvSendPrice = (TextView) itemView.findViewById(R.id.tv_send_price);
            tvRating = (TextView) itemView.findViewById(R.id.tv_rating);
            tvGoodsNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
            tvSuccess = (TextView) itemView.findViewById(R.id.tv_success);
        }
    }
}
