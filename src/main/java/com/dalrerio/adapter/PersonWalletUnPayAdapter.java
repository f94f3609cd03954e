/*
 * Supplies ListView rows for PersonWalletPayInfo records and recycles row views through a holder
 * stored as the view's tag. getView inflates person_wallet_un_pay_item only when no convertView is
 * given, shows or hides the cancel text from each record's condition, attaches the cancel
 * callback, then fills the text fields. The callback is registered separately through
 * setOnCancelOrderClickListener and is wired only into rows drawn after it is set.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.PersonWalletPayInfo;

import java.util.List;

public class PersonWalletUnPayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PersonWalletPayInfo> infoList;
    private CancelOrderClickListener clickListener;

    /**
     * Reports a tap on a row's cancel text, passing the tapped view and the position that row was
     * bound for.
     */
    public interface CancelOrderClickListener {
        void OnCancelOrder(View v, int position);
    }

    public void setOnCancelOrderClickListener(CancelOrderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PersonWalletUnPayAdapter(Context context, List<PersonWalletPayInfo> infoList) {
        inflater = LayoutInflater.from(context);
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when entries are inserted into or removed
        // from infoList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PersonWalletPayInfo info = infoList.get(position);
        ViewHolder viewHolder;
        // A fresh row inflates the layout and caches its views in a holder kept as the view's tag;
        // a recycled row gets that holder back from the tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.person_wallet_un_pay_item, parent, false);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.tvCancelOrder = (TextView) convertView.findViewById(R.id.tv_cancel_order);
            viewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.tv_order_status);
            viewHolder.tvPayPoint = (TextView) convertView.findViewById(R.id.tv_pay_point);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvPayType = (TextView) convertView.findViewById(R.id.tv_pay_type);
            viewHolder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_order_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows whose record has condition 4 hide the cancel text with GONE, so it takes no space,
        // and every other value shows it. Both branches are needed because a recycled row may
        // still carry the previous row's visibility.
        if (infoList.get(position).getCondition() == 4) {
            viewHolder.tvCancelOrder.setVisibility(View.GONE);

        } else {
            viewHolder.tvCancelOrder.setVisibility(View.VISIBLE);
        }
        /**
         * 当取消订单的回调监听不为空时，添加监听
         */
        if (clickListener != null) {
               // A new listener is set on each bind, replacing the one from the recycled view's
               // earlier row, so the captured position matches the row now shown.
               viewHolder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       clickListener.OnCancelOrder(v, position);

                   }
               });
        }
        viewHolder.tvLocation.setText(info.getPayLocation());
        viewHolder.tvOrderState.setText(info.getPayState());
        // String.valueOf keeps setText from treating the int point value as a resource id.
        viewHolder.tvPayPoint.setText(String.valueOf(info.getPayPoint()));
        viewHolder.tvDate.setText(info.getPayDate());
        viewHolder.tvTime.setText(info.getPayTime());
        viewHolder.tvPayType.setText(info.getPayType());
        viewHolder.tvOrderId.setText(info.getPayOrderId());

        return convertView;
    }


    class ViewHolder {
        TextView tvLocation;
        TextView tvCancelOrder;
        TextView tvOrderState;
        TextView tvPayPoint;
        TextView tvDate;
        TextView tvTime;
        TextView tvPayType;
        TextView tvOrderId;

    }
}
