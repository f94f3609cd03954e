/*
 * Shows the shopping cart as an expandable list, with a select-all icon, a pay button and a price
 * line. onCreate wires the views and creates the adapter, then loads the product list from the
 * ShoppingCartDao singleton. It passes that list to ShopCarBiz and hands it to the adapter,
 * expanding one group per entry. The adapter reports changes through OnShoppingCartChangeListener,
 * which switches between the list and the empty panel and updates the price. Clicks on select-all
 * and pay go to the adapter's own listener.
 */
package com.dalrerio.tabhost.shoptab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.adapter.ShopCarMyExpandableListAdapter;
import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.tabhost.shoptab.util.ShopCarBiz;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;
import com.dalrerio.util.OnShoppingCartChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车主类
 */
public class ShopCar extends Activity {

    private ExpandableListView expandableListView;

    private ImageView ivSelectedAll;
    private LinearLayout llCount;
    private TextView tvPay;
    private TextView tvGoodsPrice;
    private RelativeLayout rlShoppingCartEmpty;
    private ShopCarMyExpandableListAdapter adapter;
    private List<ShopCarGoodsInfo> list;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_car);

        // Must come before setAdapter, which uses expandableListView, ivSelectedAll and tvPay
        // assigned here.
        initView();

        setAdapter();

        // Replaces the empty list created in initView.
        list = ShoppingCartDao.getInstance().getProductList();

        ShopCarBiz.updateShopList(list);
        updateListView();
    }

    private void updateListView() {
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // Runs after the list is set, because expandAllGroup expands indices 0 to list.size() - 1
        // of the current list.
        expandAllGroup();
    }

    private void setAdapter() {
        adapter = new ShopCarMyExpandableListAdapter(this);
        expandableListView.setAdapter(adapter);
        adapter.setOnShoppingCartChangeListener(new OnShoppingCartChangeListener() {
            @Override
            public void onDataChange(String selectCount, String selectMoney) {
                int count = ShopCarBiz.getGoodsCount();//大于0 为非空
                // A goods count of 0 shows the empty panel; any other count shows the list and the
                // total row.
                if (count == 0) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                }
                // selectMoney must be integer text. It is doubled, so "15" shows as "30点", and
                // non-numeric text throws NumberFormatException.
                tvGoodsPrice.setText(Integer.parseInt(selectMoney) * 2 + "点");
            }

            @Override
            public void onSelectItem(boolean isSelectedAll) {//当前全选的状态
                // ShopCarBiz updates the select-all icon to match the adapter's reported state.
                ShopCarBiz.checkItem(isSelectedAll, ivSelectedAll);
            }
        });

        View.OnClickListener listener = adapter.getAdapterListener();
        // If the adapter returns no listener, select-all and pay get no click handling.
        if (listener != null) {
            ivSelectedAll.setOnClickListener(adapter.getAdapterListener());
            tvPay.setOnClickListener(adapter.getAdapterListener());
        }
    }

    private void showEmpty(boolean empty) {
        if (empty) {
            expandableListView.setVisibility(View.GONE);
            rlShoppingCartEmpty.setVisibility(View.VISIBLE);
            llCount.setVisibility(View.GONE);
        } else {
            expandableListView.setVisibility(View.VISIBLE);
            rlShoppingCartEmpty.setVisibility(View.GONE);
            llCount.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        list = new ArrayList<>();

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llCount = (LinearLayout) findViewById(R.id.ll_count);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        ivSelectedAll = (ImageView) findViewById(R.id.iv_selected_all);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_price);
        rlShoppingCartEmpty = (RelativeLayout) findViewById(R.id.rlShoppingCartEmpty);

        // Passing null removes the default expand arrow from group rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, so tapping a group never collapses it and
                // groups opened by expandAllGroup stay open.
                return true;
            }
        });
    }

    private void expandAllGroup() {
        for (int i = 0; i < list.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }
}
