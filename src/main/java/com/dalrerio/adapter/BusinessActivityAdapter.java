/*
 * Feeds a list of StoreInfo entries to a list view, one row per entry, inflating rows from the
 * home_nearby_business_item layout. A row is inflated only when no recycled view is passed in;
 * otherwise the recycled view is returned as it is.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.StoreInfo;

import java.util.List;

public class BusinessActivityAdapter extends BaseAdapter{

	/**
	 * Held by reference, so the caller's later changes to the list change the count and the rows.
	 */
	private List<StoreInfo> storeInfoList;
	private LayoutInflater inflater;

	public BusinessActivityAdapter(Context context, List<StoreInfo> storeInfoList) {
		this.storeInfoList = storeInfoList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return storeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreInfo info = storeInfoList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_nearby_business_item, parent, false);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvBusinessName;
		TextView tvBusinessLocation;
		TextView tvBusinessDistance;
	}
}
