/*
 * Shows a list of goods rows followed by one extra trailing row inflated from an empty layout.
 * getItemCount and getItemViewType both count that extra row, and onBindViewHolder skips it by
 * comparing the position with the list size. Each goods row gets a Picasso-loaded picture, a
 * title, a description, a price and a discount label. A tap on a row's add-to-cart image is passed
 * to the listener registered through OnItemClickListener, so that listener must be set before rows
 * are bound, because the handler is only attached during binding.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.ShopHotGoodsInfo;

import java.util.List;

public class ShopHotGoodsAdapter extends RecyclerView.Adapter<ShopHotGoodsAdapter.ViewHolder>{
    private List<ShopHotGoodsInfo> infos;
    private Context context;
    private static final int IS_NORMAL = 1;
    private static final int IS_HEADER = 2;
    private static final int IS_FOOTER = 3;

    private LayoutInflater inflater;

    /**
     * Callback that receives the tapped row's item view and its layout position at the moment of
     * the tap.
     */
    public interface OnClickListener{
        void OnClick(View view,int position);
    }

    private OnClickListener clickListener;

    public void OnItemClickListener(OnClickListener clickListener){
        this.clickListener=clickListener;
    }

    public ShopHotGoodsAdapter(List<ShopHotGoodsInfo> infos, Context context) {
        this.infos = infos;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder holder=null;
        // IS_NORMAL rows use the goods layout and the IS_FOOTER row uses the empty layout, and
        // both are wrapped in the same ViewHolder class.
        if(viewType==IS_NORMAL){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_hot_goods_item,parent,false);
            holder=new ViewHolder(view);

        }else if(viewType==IS_FOOTER){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view,parent,false);
            holder=new ViewHolder(view);
        }


        return  holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The trailing row sits at position infos.size(), so with 3 goods, position 3 is skipped
        // and only positions 0 to 2 are filled from the list.
        if(position!=infos.size()){

            //商品图片
            Picasso.with(context).load(infos.get(position).getGoodsPic())
                    .config(Bitmap.Config.RGB_565)
                    .resize(300,300)
                    .into(holder.ivGoodsImg);
            //商品标题
            holder.tvGoodsTitle.setText(infos.get(position).getGoodsTitle());
            //商品描述
            holder.tvGoodsDescribe.setText(infos.get(position).getGoodsDescribe());
            //商品价格
            holder.tvGoodPrice.setText("¥"+infos.get(position).getGoodsPrice());
            // Both branches set the visibility because a recycled holder keeps the label state of
            // the item it showed before.
            if(infos.get(position).isShowDiscount()==true){
                holder.tvSaleInfo.setVisibility(View.VISIBLE);
            }else {
                holder.tvSaleInfo.setVisibility(View.GONE);
            }

            // The listener field is read at bind time, so a listener set later reaches a row only
            // when that row is bound again.
            if(clickListener!=null){
                holder.ivAddShopCar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read on tap rather than captured at bind time, so it
                        // matches the row's current place in the layout.
                        int pos=holder.getLayoutPosition();
                        clickListener.OnClick(holder.itemView,pos);
                    }
                });
            }
        }


    }

    @Override
    public int getItemCount() {
        // One more than the data size, to make room for the trailing row.
        return infos.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the trailing row, and every other position is a goods row.
        if(position==infos.size()){
            return IS_FOOTER;
        }
        return IS_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivGoodsImg;
        TextView tvGoodsTitle;
        TextView tvGoodsDescribe;
        TextView tvGoodPrice;
        ImageView ivAddShopCar;
        TextView tvSaleInfo;
        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImg=(ImageView)itemView.findViewById(R.id.iv_goods_img);
            tvGoodsTitle=(TextView)itemView.findViewById(R.id.tv_goods_title);
            tvGoodsDescribe=(TextView)itemView.findViewById(R.id.tv_goods_describe);
            tvGoodPrice=(TextView)itemView.findViewById(R.id.tv_goods_price);
            ivAddShopCar=(ImageView)itemView.findViewById(R.id.iv_add_shop_car);
            tvSaleInfo=(TextView)itemView.findViewById(R.id.tv_sale_info);
        }

    }
}
