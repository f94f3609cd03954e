/*
 * Lists stores, one row per list entry, each with a name, an address and a Picasso-loaded photo
 * resized to 150 by 150 with a placeholder shown while loading. A tap anywhere on a row is passed
 * to the OnItemClickListener set through setOnItemClickListener, together with the row's layout
 * position at the moment of the tap. The handler is attached only while binding, so rows bound
 * before a listener is set ignore taps until they are bound again.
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
import com.dalrerio.info.StoreInfo;

import java.util.List;

public class ShopInternetBarAdapter extends RecyclerView.Adapter<ShopInternetBarAdapter.ViewHolder> {
    private List<StoreInfo> list;
    private LayoutInflater inflater;
    private Context context;


    public ShopInternetBarAdapter(List<StoreInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new ViewHolder(inflater.inflate(R.layout.shop_internet_bar_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //网吧店名
        holder.tvShopName.setText(list.get(position).getStoreName());
        //网吧地址
        holder.tvShopLocation.setText(list.get(position).getStoreLocation());
        //网吧照片
        Picasso.with(context).load(list.get(position).getStoreImgUrl())
                .resize(150,150)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.pic_default_home)
                .into(holder.ivShopImg);


        // The listener is checked when the row is bound, not when it is tapped.
        if(clickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the layout position on tap keeps the reported index current even if
                    // rows have shifted since this one was bound.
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
     * Keeps the three child views found once per inflated row, so binding a recycled row does not
     * repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivShopImg;
        private TextView tvShopName;
        private TextView tvShopLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            ivShopImg=(ImageView)itemView.findViewById(R.id.iv_store_img);
            tvShopName=(TextView)itemView.findViewById(R.id.tv_store_name);
            tvShopLocation=(TextView)itemView.findViewById(R.id.tv_store_location);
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
