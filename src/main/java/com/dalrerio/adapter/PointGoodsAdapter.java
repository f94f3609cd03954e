/*
 * RecyclerView adapter that lists GoodsInfo items by name and amount. Tapping a row starts
 * PersonLevelPointShop with that GoodsInfo under the extra key "goodsInfo".
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerio.R;
import com.dalrerio.info.GoodsInfo;
import com.dalrerio.tabhost.persontab.PersonLevelPointShop;

import java.util.List;

/**
 * 积分商城的商品列表，点击商品进入兑换页面
 */
public class PointGoodsAdapter extends RecyclerView.Adapter<PointGoodsAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is used as given; changes made to it elsewhere appear only after a notify call on
     * this adapter.
     */
    private List<GoodsInfo> list;

    public PointGoodsAdapter(Context context, List<GoodsInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.point_goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind replaces the row's click listener, so a recycled row opens the goods it
        // currently shows.
        final GoodsInfo info = list.get(position);
        holder.tvGoodsName.setText(info.getName());
        // amount is an int, so String.valueOf stops setText from treating it as a string resource
        // id.
        holder.tvGoodsPoint.setText(String.valueOf(info.getAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonLevelPointShop.class);
                intent.putExtra("goodsInfo", info);
                // context should be an Activity, because starting an activity from another Context
                // without FLAG_ACTIVITY_NEW_TASK throws.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGoodsName;
        TextView tvGoodsPoint;

        ViewHolder(View itemView) {
            super(itemView);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPoint = (TextView) itemView.findViewById(R.id.tv_goods_point);
        }
    }
}
