/*
 * Drives a shopping-cart ExpandableListView where each ShopCarGoodsInfo is a shop group and each
 * of its Goods is a child row. Every clickable view in group and child rows shares one listener;
 * its switch picks a case by view id, reads the view's tag to find the group or goods involved,
 * hands the change to ShopCarBiz, and calls setSettleInfo so the OnShoppingCartChangeListener
 * receives recomputed totals. Each selection action overwrites the select-all state in
 * isSelectAll, and group and child selections also report it to that listener. setList replaces
 * the data and recomputes totals right away, so the change listener must be registered first to
 * receive the initial values.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.tabhost.shoptab.ShopBusinessIntroduce;
import com.dalrerio.tabhost.shoptab.ShopCommitOrder;
import com.dalrerio.tabhost.shoptab.util.ShopCarBiz;
import com.dalrerio.util.OnShoppingCartChangeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopCarMyExpandableListAdapter extends BaseExpandableListAdapter{
    private Context context;
    private List<ShopCarGoodsInfo> list = new ArrayList<>();
    /**
     * Holds the last select-all result returned by ShopCarBiz after a group, child or select-all
     * click, and is passed back into ShopCarBiz.selectAll as the state to toggle from.
     */
    private boolean isSelectAll;

    private OnShoppingCartChangeListener mChangeListener;

    public ShopCarMyExpandableListAdapter(Context context){
        this.context = context;
    }
    /**
     * Keeps the caller's list itself, so deletions made here also remove entries from it. Totals
     * are pushed immediately, but rows are redrawn only when notifyDataSetChanged is called.
     */
    public void setList(List<ShopCarGoodsInfo> list){
        this.list = list;
        setSettleInfo();
    }
    /**
     * ShopCarBiz.getShoppingCount returns a string array whose first two entries go to
     * onDataChange; nothing is sent when it returns null or no listener is set.
     */
    private void setSettleInfo(){
        String[] infos = ShopCarBiz.getShoppingCount(list);
        if(mChangeListener != null && infos != null){
            mChangeListener.onDataChange(infos[0],infos[1]);
        }
    }
    public void setOnShoppingCartChangeListener(OnShoppingCartChangeListener changeListener){
        this.mChangeListener = changeListener;
    }
    /**
     * Exposes the shared listener so views outside the list rows can use the same switch; the pay
     * and select-all cases are not attached to any row view in this adapter.
     */
    public View.OnClickListener getAdapterListener(){
        return listener;
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fl_check_group:
                    // The group check frame's tag holds the Integer group position set in
                    // getGroupView, which is parsed back through its string form.
                    int groupPosition = Integer.parseInt(String.valueOf(v.getTag()));
                    isSelectAll = ShopCarBiz.selectGroup(list,groupPosition);
                    // The order matters: the selection changes first, the new select-all flag is
                    // reported, totals are recomputed, and rows are redrawn last so the check
                    // images match the data.
                    selectAll();
                    setSettleInfo();
                    notifyDataSetChanged();
                    break;
                case R.id.fl_increase:
                    // The tag holds the Goods object itself, and the amount text is found in the
                    // clicked frame's parent, so the plus and minus frames must stay siblings of
                    // tv_goods_amount in the child layout. The goods and the amount view both go
                    // to ShopCarBiz, and this case does not redraw the rows.
                    ShopCarBiz.addOrReduceGoodsNum(true, (ShopCarGoodsInfo.Goods) v.getTag(), (TextView) ((View) v.getParent()).findViewById(R.id.tv_goods_amount));
                    setSettleInfo();
                    break;
                case R.id.fl_decrease:
                    ShopCarBiz.addOrReduceGoodsNum(false, (ShopCarGoodsInfo.Goods) v.getTag(), (TextView) ((View) v.getParent()).findViewById(R.id.tv_goods_amount));
                    setSettleInfo();
                    break;
                case R.id.fl_check_child:
                    String tag = String.valueOf(v.getTag());
                    // Child tags are "group,child" strings, for example "1,2" for the third goods
                    // of the second shop; a tag without a comma is ignored.
                    if(tag.contains(",")){
                        String[] s = tag.split(",");
                        int groupPos = Integer.parseInt(s[0]);
                        int childPos = Integer.parseInt(s[1]);
                        isSelectAll = ShopCarBiz.selectOne(list, groupPos, childPos);
                        selectAll();
                        setSettleInfo();
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_delete:
                    String tagPos = String.valueOf(v.getTag());
                    if(tagPos.contains(",")){
                        String[] s = tagPos.split(",");
                        int groupPos = Integer.parseInt(s[0]);
                        int childPos = Integer.parseInt(s[1]);
                        // Deletion waits for the user to confirm in a dialog, and nothing changes
                        // until then.
                        showDelDialog(groupPos,childPos);
                    }
                    break;
                case R.id.tv_shop_name:
                    // Tapping a shop name opens ShopBusinessIntroduce without passing which shop
                    // was tapped.
                    Intent intent = new Intent(context,ShopBusinessIntroduce.class);
                    context.startActivity(intent);
                    break;
                case R.id.tv_pay:
                    Intent orderIntent = new Intent(context,ShopCommitOrder.class);
                    // The result of ShopCarBiz.getGoodsInfo goes under the "goods" extra; the cast
                    // throws ClassCastException here if that object is not Serializable.
                    orderIntent.putExtra("goods", (Serializable) ShopCarBiz.getGoodsInfo(list));
                    context.startActivity(orderIntent);
                    break;
                case R.id.iv_selected_all:
                    // Passes the current flag and the tapped image to ShopCarBiz, which returns
                    // the new flag; unlike the group and child cases, this one does not call
                    // onSelectItem.
                    isSelectAll = ShopCarBiz.selectAll(list,isSelectAll,(ImageView)v);
                    setSettleInfo();
                    notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that shop's goods list; deleting a shop's last goods
        // removes the whole group, so deletions here never leave an empty group.
        return list.get(groupPosition).getGoods().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getGoods().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift after a deletion, so they cannot be declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if(convertView == null){
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_car_business_item,parent,false);
            groupViewHolder.tvShopBusinessName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            groupViewHolder.tvShopDescribe = (TextView) convertView.findViewById(R.id.tv_shop_describe);
            groupViewHolder.flGroupCheck = (FrameLayout) convertView.findViewById(R.id.fl_check_group);
            groupViewHolder.ivGroupCheck = (ImageView) convertView.findViewById(R.id.iv_check_group);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Every call rebinds text, check image, tag and listeners, because a recycled row may have
        // shown a different group.
        groupViewHolder.tvShopBusinessName.setText(list.get(groupPosition).getMerchantName());
        groupViewHolder.tvShopDescribe.setText(list.get(groupPosition).getShopDescribe());
        ShopCarBiz.checkItem(list.get(groupPosition).isGroupSelected(),groupViewHolder.ivGroupCheck);
        // The group position is stored as an Integer tag and read back by the fl_check_group case
        // of the listener.
        groupViewHolder.flGroupCheck.setTag(groupPosition);
        groupViewHolder.flGroupCheck.setOnClickListener(listener);
        groupViewHolder.tvShopBusinessName.setOnClickListener(listener);
        return convertView;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if(convertView == null){
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_car_goods_item,parent,false);
            childViewHolder.flChildCheck = (FrameLayout) convertView.findViewById(R.id.fl_check_child);
            childViewHolder.ivChildCheck = (ImageView) convertView.findViewById(R.id.iv_check_child);
            childViewHolder.ivGoodsImg = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            childViewHolder.flIncrease = (FrameLayout) convertView.findViewById(R.id.fl_increase);
            childViewHolder.flDecrease = (FrameLayout) convertView.findViewById(R.id.fl_decrease);
            childViewHolder.llGoodsInfo = (LinearLayout)convertView.findViewById(R.id.ll_goods_info);
            childViewHolder.tvGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            childViewHolder.tvGoodsAmount = (TextView) convertView.findViewById(R.id.tv_goods_amount);
            childViewHolder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            childViewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        ShopCarGoodsInfo.Goods good = list.get(groupPosition).getGoods().get(childPosition);
        boolean isChildSelected = list.get(groupPosition).getGoods().get(childPosition).isChildSelected();
        // The price is parsed as an integer, doubled and given a unit suffix for display, so a
        // price of "15" shows as "30点"; a price that is not an integer throws
        // NumberFormatException while the row is drawn.
        String priceNew = Integer.parseInt(good.getPrice()) * 2 + "点";
        String num = good.getNumber();
        String title = good.getGoodsName();
        String goodsImg = good.getGoodsLogo();
        // The check and delete tags hold both positions as "group,child", while the plus and minus
        // frames carry the Goods object so the listener can act on it without positions.
        childViewHolder.flChildCheck.setTag(groupPosition + "," + childPosition);
        childViewHolder.tvGoodsTitle.setText(title);
        childViewHolder.tvGoodsPrice.setText(priceNew);
        childViewHolder.tvGoodsAmount.setText(num);
        childViewHolder.flIncrease.setTag(good);
        childViewHolder.flDecrease.setTag(good);
        childViewHolder.tvDelete.setTag(groupPosition + "," + childPosition);
        Picasso.with(context).load(goodsImg).resize(300,300).into(childViewHolder.ivGoodsImg);
        ShopCarBiz.checkItem(isChildSelected,childViewHolder.ivChildCheck);
        childViewHolder.flChildCheck.setOnClickListener(listener);
        childViewHolder.tvDelete.setOnClickListener(listener);
        childViewHolder.flDecrease.setOnClickListener(listener);
        childViewHolder.flIncrease.setOnClickListener(listener);
        childViewHolder.llGoodsInfo.setOnClickListener(listener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable themselves; all interaction goes through the click
        // listeners on their inner views.
        return false;
    }

    private void showDelDialog(final int groupPosition,final int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认删除该商品吗?");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // The goods id is read before removal, passed to ShopCarBiz.delGood, and then
                // delGoods drops the entry from the list; the positions are those captured when
                // the dialog opened.
                String goodsId = list.get(groupPosition).getGoods().get(childPosition).getGoodsID();
                ShopCarBiz.delGood(goodsId);
                delGoods(groupPosition,childPosition);
                setSettleInfo();
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    private void delGoods(int groupPosition, int childPosition) {
        // Removes the child at its position; a shop left with no goods is removed as well, which
        // moves every later group position down by one.
        list.get(groupPosition).getGoods().remove(childPosition);
        if(list.get(groupPosition).getGoods().size() == 0){
            list.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    class ChildViewHolder{
        FrameLayout flChildCheck;
        ImageView ivChildCheck;
        ImageView ivGoodsImg;
        FrameLayout flIncrease;
        FrameLayout flDecrease;

        LinearLayout llGoodsInfo;
        TextView tvGoodsTitle;
        TextView tvGoodsAmount;
        TextView tvGoodsPrice;
        TextView tvDelete;

    }
    class GroupViewHolder{
        TextView tvShopBusinessName;
        TextView tvShopDescribe;
        ImageView ivGroupCheck;
        FrameLayout flGroupCheck;

    }

    /**
     * Reports the current isSelectAll value to the change listener, if one is set.
     */
    private void selectAll() {
        if(mChangeListener != null){
            mChangeListener.onSelectItem(isSelectAll);
        }
    }

}
