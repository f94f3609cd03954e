/*
 * Lists user levels, each row showing a level and its detail text from a LevelInfo entry. Rows are
 * inflated from user_level_item only when no recycled view is given, and their two TextViews are
 * cached in a ViewHolder kept as the view's tag.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.LevelInfo;

import java.util.List;

public class LevelDetailAdapter extends BaseAdapter {

	private List<LevelInfo> levelInfoList;
	private LayoutInflater inflater;

	public LevelDetailAdapter(Context context, List<LevelInfo> levelInfoList) {
		this.levelInfoList = levelInfoList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return levelInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return levelInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LevelInfo info = levelInfoList.get(position);
		ViewHolder vh;
		// A recycled row comes back with its holder in the tag, so both text fields must be set
		// below on every call, or the previous entry's values would remain.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_level_item, parent, false);
			vh.tvUserLevel = (TextView) convertView.findViewById(R.id.tv_user_level);
			vh.tvLevelDetail = (TextView) convertView.findViewById(R.id.tv_level_detail);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tvUserLevel.setText(info.getUserLevel());
		vh.tvLevelDetail.setText(info.getLevelDetail());
		return convertView;
	}
	
	class ViewHolder {
		TextView tvUserLevel;
		TextView tvLevelDetail;
	}
}
