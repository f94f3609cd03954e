/*
 * Binds a list of PersonWalletPayInfo records into RecyclerView rows built from
 * person_wallet_item, with one row per record. The constructor keeps the caller's list itself, so
 * item count and binding always read it live, and a caller that changes it must notify the
 * adapter. Each ViewHolder looks up its seven text views once, and onBindViewHolder only copies
 * field values into them.
 */
package com.dalrerio.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.PersonWalletPayInfo;

import java.util.List;

public class PersonWalletAdapterCopy extends RecyclerView.Adapter<PersonWalletAdapterCopy.ViewHolder> {
    private LayoutInflater inflater;
    private List<PersonWalletPayInfo> list;
    private Context context;

    public PersonWalletAdapterCopy(Context context, List<PersonWalletPayInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.person_wallet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each line reads the record at position again through list.get; if the list shrinks
        // between getItemCount and binding, this throws IndexOutOfBoundsException.
        holder.tvLocation.setText(list.get(position).getPayLocation());
        holder.tvOrderState.setText(list.get(position).getPayState());
        // The point value is turned into a string first because TextView.setText with an int
        // argument would be taken as a string resource id.
        holder.tvPayPoint.setText(String.valueOf(list.get(position).getPayPoint()));
        holder.tvDate.setText(list.get(position).getPayDate());
        holder.tvTime.setText(list.get(position).getPayTime());
        holder.tvPayType.setText(list.get(position).getPayType());
        holder.tvOrderId.setText(list.get(position).getPayOrderId());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLocation;
        TextView tvOrderState;
        TextView tvPayPoint;
        TextView tvDate;
        TextView tvTime;
        TextView tvPayType;
        TextView tvOrderId;


        /**
         * Resolves every text view once per inflated row so that rebinding skips findViewById; a
         * view whose id is absent from the layout stays null and setText on it then throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvOrderState = (TextView) itemView.findViewById(R.id.tv_order_status);
            tvPayPoint = (TextView) itemView.findViewById(R.id.tv_pay_point);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvPayType = (TextView) itemView.findViewById(R.id.tv_pay_type);
            tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_no);
        }
    }


}
