/*
 * Lists wallet payment records, one row per PersonWalletPayInfo, showing the location, order
 * state, points, date, time, payment type and order number. Rows come from person_wallet_item. A
 * fresh row has its seven TextViews looked up once and cached in a ViewHolder kept as the view's
 * tag. Every call rewrites all seven texts, because recycled rows still hold the previous record's
 * values.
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

/**
 * Wallet适配器
 */
public class PersonWalletAdapter extends BaseAdapter{
    /**
     * Held by reference rather than copied, so the caller's edits show up in getCount and getView.
     */
    private List<PersonWalletPayInfo> infoList; //wallet信息列表
    private LayoutInflater inflater;

    public PersonWalletAdapter(Context context, List<PersonWalletPayInfo> infoList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonWalletPayInfo walletInfo = infoList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.person_wallet_item, parent, false);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);//位置
            viewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.tv_order_status);//状态
            viewHolder.tvPayPoint = (TextView) convertView.findViewById(R.id.tv_pay_point);//积分
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);//日期
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);//时间
            viewHolder.tvPayType = (TextView) convertView.findViewById(R.id.tv_pay_type);//支付方式
            viewHolder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_order_no);//订单号
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvLocation.setText(walletInfo.getPayLocation());
        viewHolder.tvOrderState.setText(walletInfo.getPayState());
        // The points value is turned into a String first, because an int passed to setText would
        // be looked up as a string resource id. For example, 120 would be treated as resource 120
        // instead of being shown as "120".
        viewHolder.tvPayPoint.setText(String.valueOf(walletInfo.getPayPoint()));
        viewHolder.tvDate.setText(walletInfo.getPayDate());
        viewHolder.tvTime.setText(walletInfo.getPayTime());
        viewHolder.tvPayType.setText(walletInfo.getPayType());
        viewHolder.tvOrderId.setText(walletInfo.getPayOrderId());
        return convertView;
    }


    class ViewHolder {
        TextView tvLocation;            //地址
        TextView tvOrderState;          //订单状态
        TextView tvPayPoint;            //订单积分
        TextView tvDate;                //付款日期
        TextView tvTime;                //付款时间
        TextView tvPayType;             //支付类型
        TextView tvOrderId;             //支付编号
    }
}
