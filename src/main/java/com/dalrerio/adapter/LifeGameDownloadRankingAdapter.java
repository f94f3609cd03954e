/*
 * Feeds a RecyclerView with a ranking of downloadable games, one item per GameDownloadInfo, each
 * showing a title, download count, size, description and picture. onCreateViewHolder inflates the
 * item layout, and the ViewHolder constructor looks up its widgets once. onBindViewHolder fills
 * them for a position. Clicks reach the caller only through a listener passed to the
 * OnItemClickListener method, and that call must come before items are bound.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.GameDownloadInfo;

import java.util.List;

public class LifeGameDownloadRankingAdapter extends RecyclerView.Adapter<LifeGameDownloadRankingAdapter.ViewHolder>{

    private List<GameDownloadInfo> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read at bind time; while it is null, binding attaches no click handler to the item.
     */
    private OnItemClickListener clickListener;

    /**
     * 构造函数
     * @param list
     * @param context
     */
    public LifeGameDownloadRankingAdapter(List<GameDownloadInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.life_game_download_game_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvGameTitle.setText(list.get(position).getGameTitle());
        holder.tvGameDownload.setText(list.get(position).getGameDownloadTimes());
        holder.tvGameSize.setText(list.get(position).getGameSize());
        holder.tvDescribe.setText(list.get(position).getGameDescribe());
        // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888. This halves
        // the memory of each decoded picture, at the cost of transparency and some colour depth.
        Picasso.with(context).load(list.get(position).getImageUrl()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.loading).into(holder.ivGameImage);
        //设置单击事件
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than taken from the bind
                    // call, so it reflects the item's current place in the layout even after other
                    // items have moved.
                    int pos = holder.getLayoutPosition();
                    clickListener.OnItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvGameTitle;           //游戏名称
        TextView tvGameDownload;        //游戏下载次数
        TextView tvGameSize;            //游戏大小
        TextView tvDescribe;            //游戏描述
        ImageView ivGameImage;          //游戏图像
        ProgressBar progressBar;        //游戏下载进度条

        public ViewHolder(View itemView) {
            super(itemView);

            //控件关联
            ivGameImage = (ImageView) itemView.findViewById(R.id.iv_game_image);
            tvGameTitle = (TextView) itemView.findViewById(R.id.tv_game_title);
            tvGameDownload = (TextView) itemView.findViewById(R.id.tv_game_download_times);
            tvGameSize = (TextView) itemView.findViewById(R.id.tv_game_size);
            tvDescribe = (TextView) itemView.findViewById(R.id.tv_game_describe);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar0);
        }
    }

    /**
     * 自定义接口，处理RecyclerView的点击事件
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    /**
     * Stores the listener used by later onBindViewHolder calls; items that are already bound get a
     * click handler only when they are bound again.
     */
    public void OnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
