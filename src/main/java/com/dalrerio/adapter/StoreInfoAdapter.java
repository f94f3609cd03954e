/*
 * Supplies a list widget with store rows showing distance, image, name, address and discount text.
 * getView reuses a recycled row view when one is passed in, keeping that row's child views in a
 * ViewHolder stored as the view's tag, and inflates a new row only when none is given. The store
 * image is loaded from its URL only when the store's default-image field holds real text;
 * otherwise the bundled default picture is shown.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.StoreInfo;

import java.util.List;

public class StoreInfoAdapter extends BaseAdapter {
    private List<StoreInfo> infoList;
    private LayoutInflater inflater;

    public StoreInfoAdapter(Context context, List<StoreInfo> infoList) {
        this.inflater= LayoutInflater.from(context);
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int i) {
        return infoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the row's position rather than the store.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StoreInfo info = infoList.get(i);
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // attached as the tag; later calls recover it with getTag.
        if(view == null){
            view = inflater.inflate(R.layout.home_page_item,viewGroup,false);
            holder = new ViewHolder();
            holder.tvDistance = (TextView)view.findViewById(R.id.tv_distance);
            holder.ivStoreImg = (ImageView) view.findViewById(R.id.iv_store_img);
            holder.tvStoreName = (TextView)view.findViewById(R.id.tv_store_name);
            holder.tvStoreLocation = (TextView)view.findViewById(R.id.tv_store_location);
            holder.tvDiscount = (TextView)view.findViewById(R.id.tv_store_discount);

            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }



        // Null, empty and the literal text "null" all count as no image and fall back to the
        // bundled picture.
        if(info.getStoreImgDefault() != null && info.getStoreImgDefault().length() > 0 && info.getStoreImgDefault().equals("null") == false){

           Picasso.with(view.getContext())
                    .load(info.getStoreImgUrl())
                    .resize(150,150)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.pic_default_home)
                    .into(holder.ivStoreImg);
        }else {
            Picasso.with(view.getContext())
                    .load(R.drawable.pic_default_home)
                    .into(holder.ivStoreImg);
        }

        // The distance is truncated to a whole number before the m suffix is added, so 152.8 shows
        // as "152m".
        holder.tvDistance.setText(String.valueOf((int)info.getDistance()) + "m");
        holder.tvStoreName.setText(info.getStoreName());
        holder.tvStoreLocation.setText(info.getStoreLocation());
        holder.tvDiscount.setText(info.getStoreDiscount());



        return view;
    }

    private class ViewHolder{
        TextView tvDistance;
        ImageView ivStoreImg;
        TextView tvStoreName;
        TextView tvStoreLocation;
        TextView tvDiscount;

    }
}
