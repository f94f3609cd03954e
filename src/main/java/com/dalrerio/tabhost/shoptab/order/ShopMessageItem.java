/*
 * List row with an editable message field whose text is passed to an optional
 * OnMessageChangeListener. Each bind attaches a fresh TextWatcher to the holder's EditText and
 * stores it in the holder. The next bind of the same reused row can then detach it first, so only
 * one watcher reports at a time.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;

/**
 * @describe MultiItemAdapter的Item的各种Api的实现
 */

public class ShopMessageItem extends BaseListItem {

    public ShopMessageItem(Context mContext) {
        super(mContext);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_message_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        LineViewHolder h = (LineViewHolder) holder;
        // A reused row drops the watcher of its last binding before it takes this item's.
        h.etMessage.removeTextChangedListener(h.watcher);
        h.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is read when the text changes, not at bind time, so a listener set
                // after binding still receives later edits; with none set, changes are dropped.
                if (messageChangeListener != null) {
                    messageChangeListener.onMessageChange(s.toString());
                }
            }
        };
        h.etMessage.addTextChangedListener(h.watcher);
    }

    class LineViewHolder extends ViewHolder {
        EditText etMessage;
        /**
         * Watcher now attached to etMessage, kept so the next bind can remove it; null before the
         * first bind.
         */
        TextWatcher watcher;

        public LineViewHolder(View itemView) {
            super(itemView);
            etMessage = (EditText) itemView.findViewById(R.id.et_shop_message);
        }
    }

    private OnMessageChangeListener messageChangeListener;

    /**
     * Receives the whole field text after every edit, not just the changed part.
     */
    public interface OnMessageChangeListener {
        void onMessageChange(String message);
    }

    public void setOnMessageChangeListener(OnMessageChangeListener messageChangeListener) {
        this.messageChangeListener = messageChangeListener;
    }
}
