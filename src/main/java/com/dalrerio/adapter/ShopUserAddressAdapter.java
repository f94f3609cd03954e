/*
 * ListView adapter that shows each ShopUserAddressInfo as a row of name, phone, and area followed
 * by the detailed address. A row reuses convertView when the ListView offers one and inflates a
 * new layout only otherwise.
 */
package com.dalrerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.info.ShopUserAddressInfo;

import java.util.List;

/**
 * 收货地址列表：收货人、电话、地区与详细地址
 */
public class ShopUserAddressAdapter extends BaseAdapter {
    private List<ShopUserAddressInfo> list;
    private LayoutInflater inflater;

    public ShopUserAddressAdapter(List<ShopUserAddressInfo> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its address when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent with false applies the parent's layout parameters without attaching the
        // row; ListView attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_user_address_item, parent, false);
        }
        // The child views are looked up by id on every call. Area and address are joined with no
        // separator, e.g. "A" and "B" give "AB". A null part prints as "null".
        ShopUserAddressInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(info.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_user_tel)).setText(info.getUserTel());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(info.getUserArea() + info.getUserAddress());
        return convertView;
    }
}
