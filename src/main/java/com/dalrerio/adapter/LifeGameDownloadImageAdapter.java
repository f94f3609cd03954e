/*
 * RecyclerView adapter that shows one image per URL string in the list. It loads each image with
 * Picasso and shows a loading drawable until the image arrives. A listener registered through the
 * OnItemClickListener(...) method receives the row view and its layout position when a row is
 * tapped.
 */
package com.dalrerio.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;

import java.util.List;

/**
 * 游戏详情的截图列表（横向），点击截图通过 OnItemClickListener 回调
 */
public class LifeGameDownloadImageAdapter extends RecyclerView.Adapter<LifeGameDownloadImageAdapter.ViewHolder> {

    private List<String> list;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener clickListener;

    public LifeGameDownloadImageAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.life_game_download_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Picasso cancels any earlier request on a recycled ImageView, so a stale image does not
        // land in a reused row.
        Picasso.with(context).load(list.get(position)).placeholder(R.drawable.loading).into(holder.ivGamePhoto);
        //设置单击事件
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time instead of capturing position, so
                    // the index stays correct after items move.
                    clickListener.OnItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGamePhoto;          //游戏截图

        public ViewHolder(View itemView) {
            super(itemView);
            ivGamePhoto = (ImageView) itemView.findViewById(R.id.iv_game_photo);
        }
    }

    /**
     * 自定义接口，处理RecyclerView的点击事件
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    /**
     * Stores the click listener; only rows bound after this call get it.
     */
    public void OnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
