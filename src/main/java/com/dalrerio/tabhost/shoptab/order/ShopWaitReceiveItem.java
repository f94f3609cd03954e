/*
 * Shows one goods entry of a merchant as a row in the multi-type list. It gives its layout through
 * onGetItemLayoutRes, wraps the inflated view in a LineViewHolder, and binds the goods in
 * updateHolder. The holder looks up the four child views once, so binding does not search the
 * layout again.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;
import com.dalrerio.info.ShopCarGoodsInfo;

/**
 * 2.商品信息
 */
public class ShopWaitReceiveItem extends BaseListItem {

	private Context context;
	private ShopCarGoodsInfo.Goods goods;

	public ShopWaitReceiveItem(Context context, ShopCarGoodsInfo.Goods goods) {
		super(context);
		this.context = context;
		this.goods = goods;
	}
	
	@Override
	protected ViewHolder onCreateViewHolder(View view) {
		return new LineViewHolder(view);
	}

	@Override
	protected int onGetItemLayoutRes() {
		return R.layout.shop_wait_receive_item;
	}

	@Override
	public void updateHolder(ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder returns only LineViewHolder for this item.
		LineViewHolder holder = (LineViewHolder) viewHolder;
		holder.tvGoodsName.setText(goods.getGoodsName());
		holder.tvGoodsDescribe.setText(goods.getPdtDesc());
		// The quantity gets a multiplication sign prefix, e.g. number "2" shows "×2".
		holder.tvGoodsNum.setText("×" + goods.getNumber());

		// Picasso loads the logo asynchronously and scales it to 150 by 150 pixels before setting
		// it on the image view.
		Picasso.with(context).load(goods.getGoodsLogo()).resize(150, 150).into(holder.ivGoodsImg);
	}
	
	class LineViewHolder extends ViewHolder {
		ImageView ivGoodsImg;// 商品图标
		TextView tvGoodsName;// 商品名称
		TextView tvGoodsDescribe;// 商品描述
		TextView tvGoodsNum;// 商品数量

		public LineViewHolder(View itemView) {
			super(itemView);
			ivGoodsImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
			tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
			tvGoodsDescribe = (TextView) itemView.findViewById(R.id.tv_goods_describe);
			tvGoodsNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
		}
	}
}
