/*
 * Lists nearby shops, each with a Picasso image resized to 300 by 300, a title, a description and
 * a distance text, followed by one trailing row built from an empty layout. getItemCount adds one
 * to the data size, and getItemViewType marks the last position as that row, which
 * onBindViewHolder leaves unfilled. Row taps go to the listener registered through
 * OnItemClickListener. Because the handler is attached outside the data check, the trailing row
 * also reports taps, with a position equal to infos.size().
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
import com.dalrerio.info.ShopNearbyInfo;

import java.util.List;

public class ShopNearbyAdapter extends RecyclerView.Adapter<ShopNearbyAdapter.ViewHolder>{
    private List<ShopNearbyInfo> infos;
    private Context context;
    private static final int IS_NORMAL = 1;
    private static final int IS_FOOTER = 3;

    private LayoutInflater inflater;

    public interface OnItemClickListener{
        void OnItemClick(View view,int position);
    }

    private OnItemClickListener clickListener;

    public void OnItemClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }

    public ShopNearbyAdapter(List<ShopNearbyInfo> infos, Context context) {
        this.infos = infos;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder holder=null;
        // Shop rows and the trailing row differ only in layout; both use the same ViewHolder
        // class.
        if(viewType==IS_NORMAL){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_nearby_item,parent,false);
            holder=new ViewHolder(view);

        }else if(viewType==IS_FOOTER){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view,parent,false);
            holder=new ViewHolder(view);
        }


        return  holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With 4 shops, positions 0 to 3 are filled and position 4 is the trailing row.
        if(position!=infos.size()){

            //店铺图片
            Picasso.with(context).load(infos.get(position).getShopImg())
                    .config(Bitmap.Config.RGB_565)
                    .resize(300,300)
                    .into(holder.ivShopImg);
            //店铺标题
            holder.tvShopTitle.setText(infos.get(position).getShopTitle());
            //店铺描述
            holder.tvShopDescribe.setText(infos.get(position).getShopDescribe());
            //店铺距离
            holder.tvShopDistance.setText(infos.get(position).getShopDistance());
        }

        // The listener is read at bind time, so it must be set before rows are bound for taps to
        // reach it.
        if(clickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time, so it follows the row if items move after
                    // binding.
                    int pos=holder.getLayoutPosition();
                    clickListener.OnItemClick(holder.itemView,pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the trailing row after the last shop.
        return infos.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last shop is the trailing row.
        if(position==infos.size()){
            return IS_FOOTER;
        }
        return IS_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivShopImg;
        TextView tvShopTitle;
        TextView tvShopDescribe;
        TextView tvShopDistance;
        public ViewHolder(View itemView) {
            super(itemView);
            ivShopImg=(ImageView)itemView.findViewById(R.id.iv_shop_img);
            tvShopTitle=(TextView)itemView.findViewById(R.id.tv_shop_title);
            tvShopDescribe=(TextView)itemView.findViewById(R.id.tv_shop_describe);
            tvShopDistance=(TextView)itemView.findViewById(R.id.tv_distance);
        }

    }
}
