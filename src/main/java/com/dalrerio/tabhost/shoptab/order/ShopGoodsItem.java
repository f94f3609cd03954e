/*
 * List row for one ordered product. The constructor keeps a ShopCarGoodsInfo.Goods, and
 * onCreateViewHolder wraps the inflated shop_order_goods_item view. On each bind, updateHolder
 * copies the product's name, price and quantity into the holder's three text views.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.BaseListItem;
import com.dalrerio.adapter.multitypelistviewadapter.ViewHolder;
import com.dalrerio.info.ShopCarGoodsInfo;

/**
 * @describe MultiItemAdapter的Item的各种Api的实现
 */

public class ShopGoodsItem extends BaseListItem {


    private ShopCarGoodsInfo.Goods goods;

    public ShopGoodsItem(Context mContext, ShopCarGoodsInfo.Goods goods) {
        super(mContext);
        this.goods = goods;

    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new LineViewHolder(itemView);
    }

    @Override
    protected int onGetItemLayoutRes() {
        return R.layout.shop_order_goods_item;
    }

    @Override
    public void updateHolder(ViewHolder holder, int pos) {
        LineViewHolder h = (LineViewHolder) holder;
        h.goodsName.setText(goods.getGoodsName());//商品名称
        // The price text is parsed as an integer and doubled, so "15" shows as "30"; a non-integer
        // price such as "12.5" makes parseInt throw NumberFormatException.
        h.goodsPrice.setText(Integer.parseInt(goods.getPrice()) * 2 + "");//商品价格
        h.goodsNum.setText(goods.getNumber());//商品数量

    }

    class LineViewHolder extends ViewHolder {
        TextView goodsName;
        TextView goodsPrice;
        TextView goodsNum;

        /**
         * The three views are looked up once per inflated row and reused for every later bind of
         * that row.
         */
        public LineViewHolder(View itemView) {
            super(itemView);
            goodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
        }
    }
}
