/*
 * Holds a cart of goods for payment and keeps a running total in price, which is the sum of
 * quantity times sale price over the whole list. Each row shows a name, a price in 点, a quantity
 * and an image. Its increase and decrease controls change the item's quantity in the shared list,
 * refresh the shown number, and recompute the total through setGoodsInfo, which reports the total
 * to the OnShoppingCartChangeListener if one is set. The constructor computes the first total
 * before any listener can be registered, so a listener only hears about totals after the first
 * quantity change. Taps on the delete label go to the OnItemClickListener, and the adapter itself
 * does not remove the item.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.ShopInternetGoodsBean;

import java.util.ArrayList;

public class ShopInternetBarPayAdapter extends RecyclerView.Adapter<ShopInternetBarPayAdapter.ViewHolder> {
    private ArrayList<ShopInternetGoodsBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Total in 点 for the current list, rebuilt from zero by countPrice on every change.
     */
    private int price;

    public ShopInternetBarPayAdapter(ArrayList<ShopInternetGoodsBean> list, Context context) {
        this.list = list;
        this.context = context;
        inflater=LayoutInflater.from(context);
        setGoodsInfo();
    }

    /**
     * Recomputes the total first, so the listener always receives the value that matches the
     * current quantities.
     */
    private void setGoodsInfo() {
        countPrice(list);
        if(mChangeListener!=null){
            mChangeListener.onDataChange(price);
        }


    }

    /**
     * Example: two items at 5 and one item at 12 give 2*5 + 1*12 = 22, and an empty list leaves
     * the total at 0.
     */
    private void countPrice(ArrayList<ShopInternetGoodsBean> shopList) {
        price=0;
        for (int i=0;i<shopList.size();i++){
            int salePrice=shopList.get(i).getSalePrice();
            price+=(shopList.get(i).getNum()*salePrice);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.shop_internet_bar_pay_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //商品名字
        holder.tvGoodsName.setText(list.get(position).getName());
        //商品价格
        holder.tvGoodsPrice.setText(list.get(position).getSalePrice()+"点");
        //商品数量
        holder.tvGoodNum.setText(String.valueOf(list.get(position).getNum()));
        //商品图片
        Picasso.with(context).load(list.get(position).getPicture())
                .resize(300,300)
                .config(Bitmap.Config.RGB_565)
                .into(holder.ivGoodsImg);

        // Only the delete label is wired to this listener, and it reports the row's layout
        // position at tap time.
        if(clickListener!=null){
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,pos);
                }
            });
        }
        //增加商品数量
        holder.flIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increases stop at the item's own limit, so with a limit of 3 and a quantity of 3
                // the tap does nothing.
                if(list.get(position).getNum()<list.get(position).getLimit()){
                    list.get(position).setNum(list.get(position).getNum()+1);
                    holder.tvGoodNum.setText(String.valueOf(list.get(position).getNum()));
                    setGoodsInfo();
                }
            }
        });
        //减少商品数量
        holder.flDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity never drops below 1 through this control; removing an item goes
                // through the delete listener instead.
                if(list.get(position).getNum()>1){
                    list.get(position).setNum(list.get(position).getNum()-1);
                    holder.tvGoodNum.setText(String.valueOf(list.get(position).getNum()));
                    setGoodsInfo();
                }

            }
        });

    }

    /**
     * Returns the same list that the controls change, so callers see the latest quantities.
     */
    public ArrayList<ShopInternetGoodsBean> getShopList(){
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flIncrease;
        FrameLayout flDecrease;
        ImageView ivGoodsImg;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView tvGoodNum;
        TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            flIncrease=(FrameLayout)itemView.findViewById(R.id.fl_increase);
            flDecrease=(FrameLayout)itemView.findViewById(R.id.fl_decrease);
            ivGoodsImg=(ImageView)itemView.findViewById(R.id.iv_goods_img);
            tvGoodsName=(TextView)itemView.findViewById(R.id.tv_goods_title);
            tvGoodsPrice=(TextView)itemView.findViewById(R.id.tv_goods_price);
            tvGoodNum=(TextView)itemView.findViewById(R.id.tv_goods_amount);
            tvDelete=(TextView)itemView.findViewById(R.id.tv_delete);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }



    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.clickListener=mOnItemClickListener;
    }


    /**
     * Receives the recomputed cart total after each quantity change.
     */
    public interface OnShoppingCartChangeListener{
        void onDataChange(int price);
    }


    private OnShoppingCartChangeListener mChangeListener;

    public void setOnShopChangeListener(OnShoppingCartChangeListener onShopChangeListener){
        this.mChangeListener=onShopChangeListener;
    }


}
