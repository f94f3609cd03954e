/*
 * Lists messages in a message center: each MessageInfo becomes a row with an unread dot, an image,
 * a time and two text lines. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag. Because rows are recycled, it sets every widget on each call, including replacing or
 * clearing the image.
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
import com.dalrerio.info.MessageInfo;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter{

	private List<MessageInfo> messageInfoList;
	private LayoutInflater inflater;

	/**
	 * Only the inflater is built from the Context; the list is kept by reference.
	 */
	public MessageCenterAdapter(Context context ,List<MessageInfo> messageInfoList) {
		this.messageInfoList = messageInfoList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo info = messageInfoList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.person_message_center_item, parent, false);
			vh = new ViewHolder();
			vh.ivMessageDot = (ImageView) convertView.findViewById(R.id.iv_message_dot);
			vh.ivMessage = (ImageView) convertView.findViewById(R.id.iv_message);
			vh.tvMessageTime = (TextView) convertView.findViewById(R.id.tv_message_time);
			vh.tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
			vh.tvMessageContext = (TextView) convertView.findViewById(R.id.tv_message_context);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A clicked value of 0 shows the dot; any other value, such as 1, hides it.
		if (info.getClicked() == 0) {
			vh.ivMessageDot.setVisibility(View.VISIBLE);
		} else {
			vh.ivMessageDot.setVisibility(View.GONE);
		}
		// A positive resource id takes precedence. The URL is loaded only when there is no
		// resource id and the URL is non-empty. Otherwise a load still pending for a recycled row is
		// cancelled, and the row shows the resource or no image.
		if (info.getMessageImg() <= 0 && info.getMessageImgURL() != null && info.getMessageImgURL().length() > 0) {
            // The adapter keeps no Context field, so the row's own view supplies the Context that
            // Picasso needs.
            Picasso.with(convertView.getContext()).load(info.getMessageImgURL()).into(vh.ivMessage);
		} else if (info.getMessageImg() > 0) {
			Picasso.with(convertView.getContext()).cancelRequest(vh.ivMessage);
			vh.ivMessage.setImageResource(info.getMessageImg());
		} else {
			Picasso.with(convertView.getContext()).cancelRequest(vh.ivMessage);
			vh.ivMessage.setImageDrawable(null);
		}
		// Every text view is set on each call so that a recycled row carries no old text;
		// tvMessageTitle is filled from the type and tvMessageContext from the title.
		vh.tvMessageTime.setText(info.getMessageTime());
		vh.tvMessageContext.setText(info.getMessageTitle());
		vh.tvMessageTitle.setText(info.getMessageType());
		return convertView;
	}


	private class ViewHolder {
		ImageView ivMessageDot;
		ImageView ivMessage;
		TextView tvMessageTime;
		TextView tvMessageTitle;
		TextView tvMessageContext;
	}
}
