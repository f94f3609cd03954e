/*
 * RecyclerView adapter for category cells. Each cell binds the name of a
 * ShopInternetBarClassificationBean to a TextView. It also loads the bean's image through Picasso
 * into an ImageView, with a default placeholder. A listener set through setOnItemClickListener
 * receives the cell view and its layout position when a cell is tapped.
 */
package com.dalrerio.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.ShopInternetBarClassificationBean;

import java.util.List;

/**
 * 网吧商品分类：每格一张分类图片和分类名称
 */
public class ShopInternetBarClassificationAdapter extends RecyclerView.Adapter<ShopInternetBarClassificationAdapter.ViewHolder> {
    private List<ShopInternetBarClassificationBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setOnItemClickListener is called; onBindViewHolder checks it on every bind.
     */
    private OnItemClickListener clickListener;

    public ShopInternetBarClassificationAdapter(List<ShopInternetBarClassificationBean> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.shop_internet_bar_classification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvTypeName.setText(list.get(position).getTvTypeName());
        // The placeholder shows while the image loads. Picasso also drops any earlier request on
        // the same recycled ImageView.
        Picasso.with(context).load(list.get(position).getIvTypeImg())
                .placeholder(R.drawable.pic_default_home)
                .into(holder.ivTypeImg);
        // Only cells bound after a listener is set get a click handler. Setting the listener later
        // needs a rebind, such as notifyDataSetChanged, for cells already on screen.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time, so it matches the layout then, not the
                    // one at bind time.
                    clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTypeImg;
        TextView tvTypeName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTypeImg = (ImageView) itemView.findViewById(R.id.iv_type_img);
            tvTypeName = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Set this before cells are bound so that every cell gets a handler.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.clickListener = mOnItemClickListener;
    }
}
