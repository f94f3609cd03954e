/*
 * Backs a list of downloadable games: each GameDownloadInfo becomes a row with a title, download
 * count, size, type and a picture fetched from its image URL. Rows are inflated from
 * life_game_download_item only when none is recycled. A ViewHolder kept in the view's tag spares
 * the repeated widget lookups, and every field is rebound on each call.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.GameDownloadInfo;

import java.util.List;

/**
 * 游戏下载列表Adapter
 */
public class LifeGameDownloadItemAdapter extends BaseAdapter {
    private List<GameDownloadInfo> infoList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Takes the list first and the Context second; the list is kept by reference, and the Context
     * is kept for the image loads in getView.
     */
    public LifeGameDownloadItemAdapter(List<GameDownloadInfo> info, Context context) {
        this.context = context;
        infoList = info;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameDownloadInfo gameDownloadInfo = infoList.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.life_game_download_item, parent, false);
            vh = new ViewHolder();
            vh.ivGameImage = (ImageView) convertView.findViewById(R.id.iv_game_image);
            vh.tvGameTitle = (TextView) convertView.findViewById(R.id.tv_game_title);
            vh.tvGameDownloadTimes = (TextView) convertView.findViewById(R.id.tv_game_download_times);
            vh.tvGameSize = (TextView) convertView.findViewById(R.id.tv_game_size);
            vh.tvGameType = (TextView) convertView.findViewById(R.id.tv_game_type);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvGameTitle.setText(gameDownloadInfo.getGameTitle());
        vh.tvGameDownloadTimes.setText(gameDownloadInfo.getGameDownloadTimes());
        vh.tvGameSize.setText(gameDownloadInfo.getGameSize());
        vh.tvGameType.setText(gameDownloadInfo.getGameType());
        // Picasso shows the loading drawable until the picture arrives and scales it to 100 by 100
        // pixels. It also cancels any earlier load aimed at the same ImageView, so a recycled row
        // does not end up with the previous row's picture.
        Picasso.with(context).load(gameDownloadInfo.getImageUrl()).resize(100,100).placeholder(R.drawable.loading).into(vh.ivGameImage);
        return convertView;
    }

    class ViewHolder {
        TextView tvGameTitle;           //游戏名称
        TextView tvGameDownloadTimes;   //游戏下载次数
        TextView tvGameType;            //游戏类型
        TextView tvGameSize;            //游戏大小
        ImageView ivGameImage;          //游戏图像
    }
}
