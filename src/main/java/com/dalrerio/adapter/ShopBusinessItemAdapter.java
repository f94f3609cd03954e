/*
 * Shows goods in a RecyclerView with one caller-supplied header view at position 0, followed by
 * one product row per ShopHotGoodsInfo. Every position except 0 maps to infos index position minus
 * one, and getItemCount adds one for the header. Tapping a product row's cart text asks ShopCarBiz
 * whether the product may be added, then either adds it or shows a toast saying it is already
 * there.
 */
package com.dalrerio.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.ShopHotGoodsInfo;
import com.dalrerio.tabhost.shoptab.util.ShopCarBiz;

import java.util.List;

public class ShopBusinessItemAdapter extends RecyclerView.Adapter<ShopBusinessItemAdapter.ViewHolder>{
    private List<ShopHotGoodsInfo> infos;
    /**
     * The caller supplies a single header instance, which is wrapped as-is instead of being
     * inflated.
     */
    private final View header;
    private Context context;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    public ShopBusinessItemAdapter(View header, List<ShopHotGoodsInfo> infos, Context context){
        if(header == null){
            throw new IllegalArgumentException("header may not be null");
        }
        this.header = header;
        this.infos = infos;
        this.context = context;
    }
    /**
     * Only position 0 is the header; getItemViewType and onBindViewHolder both rely on this.
     */
    public boolean isHeader(int position){
        return position ==0;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if(viewType == ITEM_VIEW_TYPE_HEADER){
            // The header holder runs the same findViewById lookups on the header view, but binding
            // skips position 0, so those fields are never read.
            holder = new ViewHolder(header);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_business_introduce_item,parent,false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions are shifted by one to skip the header. With three goods the adapter reports
        // four items, position 1 binds infos.get(0) and position 3 binds infos.get(2).
        if(!isHeader(position)){
            holder.tvGoodsTitle.setText(infos.get(position - 1).getGoodsTitle());
            holder.tvGoodPrice.setText(infos.get(position - 1).getGoodsPrice());
            holder.tvShopCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The click reads getAdapterPosition when the tap happens, not the bound position,
                // so it uses the row's current index even if items moved after binding. When
                // ShopCarBiz.checkGoodsIfExist returns true the product is added and a success
                // toast is shown; otherwise the toast says the product already exists.
                if(ShopCarBiz.checkGoodsIfExist(infos.get(holder.getAdapterPosition() - 1).getGoodsId())){
                    Toast.makeText(context,"添加商品成功!",Toast.LENGTH_SHORT).show();
                    // Passes the current adapter position as a string and the literal "1",
                    // followed by the tapped product's shop and goods fields.
                    ShopCarBiz.addGoodToCart(holder.getAdapterPosition()+"","1",
                            infos.get(holder.getAdapterPosition() - 1).getShopId(),
                            infos.get(holder.getAdapterPosition() - 1).getShopName(),
                            infos.get(holder.getAdapterPosition() - 1).getGoodsId(),
                            infos.get(holder.getAdapterPosition() - 1).getGoodsTitle(),
                            infos.get(holder.getAdapterPosition() - 1).getGoodsDescribe(),
                            infos.get(holder.getAdapterPosition() - 1).getGoodsPrice(),
                            infos.get(holder.getAdapterPosition() - 1).getGoodsImg());
                }else{
                    Toast.makeText(context,"该商品已存在!",Toast.LENGTH_SHORT).show();
                }
                }
            });
            // Picasso loads the image asynchronously and scales it to 300 by 300 pixels before
            // setting it.
            Picasso.with(context).load(infos.get(position -1).getGoodsImg()).resize(300,300).into(holder.ivGoodsImg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position)? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return infos.size() + 1;
    }
    /**
     * Rebinds every row after the caller has changed the shared infos list.
     */
    public void update(){
        notifyDataSetChanged();
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivGoodsImg;
        TextView tvGoodsTitle;
        TextView tvGoodPrice;
        TextView tvShopCar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tvGoodsTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
            tvGoodPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tvShopCar = (TextView) itemView.findViewById(R.id.tv_shop_car);
        }
    }
}
