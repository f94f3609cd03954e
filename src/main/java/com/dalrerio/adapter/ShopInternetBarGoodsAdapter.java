/*
 * Shows a store's goods, each with a 200 by 200 Picasso image, a name and a sale price followed by
 * the 点 unit. A tap on a row's cart image, not on the whole row, calls the OnItemClickListener
 * with the row's item view and its layout position. The listener has to be registered with
 * setOnItemClickListener before binding for rows to pick it up, since the handler is attached only
 * in onBindViewHolder.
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
import com.dalrerio.info.ShopInternetGoodsBean;

import java.util.List;

public class ShopInternetBarGoodsAdapter extends RecyclerView.Adapter<ShopInternetBarGoodsAdapter.ViewHolder> {

    private List<ShopInternetGoodsBean> list;
    private Context context;
    private LayoutInflater inflater;
    public ShopInternetBarGoodsAdapter(List<ShopInternetGoodsBean> list, Context context) {
        this.list= list;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.shop_internet_bar_goods_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //商品图片
        Picasso.with(context).load(list.get(position).getPicture())
                .resize(200,200)
                .config(Bitmap.Config.RGB_565)
                .into(holder.ivGoodsImg);
        //商品价格
        holder.tvGoodsPrice.setText(list.get(position).getSalePrice()+"点");
        //商品名字
        holder.tvGoodsName.setText(list.get(position).getName());

        // The handler is attached only when a listener is already set at bind time.
        if(clickListener!=null){
            holder.ivShopCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read on tap, so it reflects where the row sits in the layout
                    // at that moment.
                    int pos=holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the image, price, name and cart-image views found once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivGoodsImg;
        TextView tvGoodsPrice;
        TextView tvGoodsName;
        ImageView ivShopCar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImg=(ImageView)itemView.findViewById(R.id.iv_goods_img);
            tvGoodsPrice=(TextView)itemView.findViewById(R.id.tv_goods_price);
            tvGoodsName=(TextView)itemView.findViewById(R.id.tv_goods_name);
            ivShopCar=(ImageView)itemView.findViewById(R.id.iv_add_shop_car);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.clickListener=mOnItemClickListener;
    }
}
