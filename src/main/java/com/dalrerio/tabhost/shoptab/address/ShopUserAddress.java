/*
 * Lists the stored delivery addresses so one can be picked. Tapping a row returns that address to
 * the caller under "address" with RESULT_OK and closes the screen. A footer button opens
 * ShopUserAddressManage. onResume reloads the list from ShoppingCartDao, so edits made there show
 * on return.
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
import com.dalrerio.adapter.ShopUserAddressAdapter;
import com.dalrerio.info.ShopUserAddressInfo;
import com.dalrerio.tabhost.shoptab.ShopCommitOrder;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;

import java.util.List;

/**
 * 选择收货地址
 **/
public class ShopUserAddress extends Activity implements View.OnClickListener {

    private List<ShopUserAddressInfo> list;
    private ShopUserAddressAdapter addressAdapter;
    private LinearLayout llBack;
    private ListView lvUserAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_user_address);
        // initView() must run first, because it loads the list that the adapter is built with.
        initView();
        addressAdapter = new ShopUserAddressAdapter(list, this);
        lvUserAddress.setAdapter(addressAdapter);
        lvUserAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopUserAddress.this, ShopCommitOrder.class);
                // The footer is added as non-selectable, so row taps reach this listener only for
                // address rows and position indexes the list directly.
                intent.putExtra("address", list.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        View footer = LayoutInflater.from(this).inflate(R.layout.shop_address_edit_button, lvUserAddress, false);
        lvUserAddress.addFooterView(footer, null, false);
        Button btnManageAddress = (Button) footer.findViewById(R.id.btn_manage_address);
        btnManageAddress.setOnClickListener(this);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        lvUserAddress = (ListView) findViewById(R.id.lv_user_address);
        // The list is read from the ShoppingCartDao singleton, the same store the edit screen
        // writes to.
        list = ShoppingCartDao.getInstance().getUserAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_manage_address:
                startActivity(new Intent(this, ShopUserAddressManage.class));
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display queries the store twice.
        // The list object given to the adapter is emptied and refilled in place rather than
        // replaced.
        list.clear();
        list.addAll(ShoppingCartDao.getInstance().getUserAddress());
        addressAdapter.notifyDataSetChanged();
    }
}
