/*
 * Shows the address-management list with the same rows and binding as ShopUserAddressAdapter,
 * adding nothing of its own.
 */
package com.dalrerio.adapter;

import android.content.Context;

import com.dalrerio.info.ShopUserAddressInfo;

import java.util.List;

/**
 * 收货地址管理的列表，行与选择收货地址时相同
 */
public class ShopUserAddressManageAdapter extends ShopUserAddressAdapter {

    public ShopUserAddressManageAdapter(List<ShopUserAddressInfo> list, Context context) {
        super(list, context);
    }
}
