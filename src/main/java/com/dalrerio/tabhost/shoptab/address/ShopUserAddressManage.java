/*
 * Manages the stored delivery addresses. Tapping a row opens ShopEditUserAddress with that record
 * for editing, and the footer button opens it in add mode. The list is loaded from ShoppingCartDao
 * in initView() and reloaded in onResume, so saves and deletes made on the edit screen show on
 * return.
 */
package com.dalrerio.tabhost.shoptab.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrerio.R;
import com.dalrerio.adapter.ShopUserAddressManageAdapter;
import com.dalrerio.info.ShopUserAddressInfo;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;

import java.util.List;

/**
 * 收货地址管理
 **/
public class ShopUserAddressManage extends Activity implements View.OnClickListener {

    private List<ShopUserAddressInfo> list;
    private ShopUserAddressManageAdapter addressAdapter;
    private LinearLayout llBack;
    private ListView lvUserAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_user_address_manage);
        // initView() fills the list field before the adapter is built from it.
        initView();
        addressAdapter = new ShopUserAddressManageAdapter(list, this);
        lvUserAddress.setAdapter(addressAdapter);
        lvUserAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopUserAddressManage.this, ShopEditUserAddress.class);
                // Passing the row's record makes the edit screen prefill its fields and update,
                // rather than add, on save.
                intent.putExtra("address", list.get(position));
                startActivity(intent);
            }
        });

        View footer = LayoutInflater.from(this).inflate(R.layout.shop_address_edit_button, lvUserAddress, false);
        // A non-selectable footer keeps row positions aligned with list indexes.
        lvUserAddress.addFooterView(footer, null, false);
        Button btnManageAddress = (Button) footer.findViewById(R.id.btn_manage_address);
        // This reuses the address picker's footer layout and only changes the button label to add
        // a new address.
        btnManageAddress.setText("新增收货地址");
        btnManageAddress.setOnClickListener(this);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        lvUserAddress = (ListView) findViewById(R.id.lv_user_address_manage);

        list = ShoppingCartDao.getInstance().getUserAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_manage_address:
                Intent intent = new Intent(this, ShopEditUserAddress.class);
                // The "true" extra marks add mode and hides delete. No address is passed, so the
                // edit screen adds a record on save.
                intent.putExtra("true", true);
                // The edit screen is started without asking for a result. Its changes reach this
                // list only through the reload in onResume.
                startActivity(intent);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The same list object the adapter was built with is cleared and refilled.
        // notifyDataSetChanged then redraws the rows.
        list.clear();
        list.addAll(ShoppingCartDao.getInstance().getUserAddress());
        addressAdapter.notifyDataSetChanged();
    }
}
