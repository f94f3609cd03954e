/*
 * Shows game point cards in a list, one row per GameCardInfo, with buttons that copy a card's
 * number or password to the system clipboard. getView inflates a row once and caches its widgets
 * in a ViewHolder kept as the view's tag. On every call it rebinds the text and click listeners
 * for the current position, using the static copy helper.
 */
package com.dalrerio.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.GameCardInfo;

import java.util.List;

public class GameCardInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GameCardInfo> infoList;
	/**
	 * Kept for the copy helper, which needs it to reach the clipboard service.
	 */
	private Context context;

	public GameCardInfoAdapter(Context context, List<GameCardInfo> infoList) {
		inflater = LayoutInflater.from(context);
		this.infoList = infoList;
		this.context = context;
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
		GameCardInfo info = infoList.get(position);
		ViewHolder vh;
		// Only a fresh row is inflated and searched for its widgets; a recycled row brings its
		// holder back through the tag, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.life_game_point_card_pwd_item, parent, false);
			vh = new ViewHolder();
			vh.btnCopyPwd = (Button) convertView.findViewById(R.id.btn_copy_pwd);
			vh.btnCopyId = (Button) convertView.findViewById(R.id.btn_copy_id);
			vh.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
			vh.tvCardNo = (TextView) convertView.findViewById(R.id.tv_card_no);
			vh.tvCardPwd = (TextView) convertView.findViewById(R.id.tv_card_pwd);
			vh.tvCardState = (TextView) convertView.findViewById(R.id.tv_card_state);
			vh.tvCardOrderId = (TextView) convertView.findViewById(R.id.tv_card_order_id);
			vh.tvCardTime = (TextView) convertView.findViewById(R.id.tv_card_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		//复制Id
		final ViewHolder finalVh = vh;
		// Listeners are set again on each call because the row may be recycled. They read the
		// TextView when clicked, so they copy what the row shows at that moment. finalVh exists
		// because vh is assigned in two branches, and an anonymous class may only capture an
		// effectively final variable.
		vh.btnCopyId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy(finalVh.tvCardNo.getText().toString(), context);
			}
		});

		//复制密码
		vh.btnCopyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy(finalVh.tvCardPwd.getText().toString(), context);
			}
		});

		vh.tvCardName.setText(info.getCategoryName());
		vh.tvCardNo.setText(info.getCardID());
		vh.tvCardPwd.setText(info.getCardPwd());
		vh.tvCardTime.setText(info.getTime());
		vh.tvCardOrderId.setText(info.getOrderID());
		return convertView;
	}

	/**
	 * 复制文本到剪贴板
	 * @param content
	 * @param context
     */
	public static void copy(String content, Context context) {
		// Puts the text on the clipboard as a plain-text clip with a null label, replacing the
		// clip that was there.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	class ViewHolder {
		TextView tvCardName;
		TextView tvCardNo;
		TextView tvCardPwd;
		TextView tvCardState;
		TextView tvCardOrderId;
		TextView tvCardTime;
		Button btnCopyPwd;
		Button btnCopyId;
	}
}
