/*
 * Shows a full-screen, three-column staggered grid of eight placeholder category cells, all with
 * the same label. Tapping a cell opens ShopInternetBarGoods with the cell position as "mid", and
 * the back bar closes the screen. initView must run before the listener and layout manager are
 * set, because it creates the adapter.
 */
package com.dalrerio.tabhost.shoptab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalrerio.R;
import com.dalrerio.adapter.ShopInternetBarClassificationAdapter;
import com.dalrerio.info.ShopInternetBarClassificationBean;

import java.util.ArrayList;
import java.util.List;

public class ShopInternetBarClassification extends Activity {

    private RecyclerView recyclerView;
    private List<ShopInternetBarClassificationBean> list;
    private ShopInternetBarClassificationAdapter adapter;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the first layout already covers the
        // status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.shop_internet_bar_classification);
        initView();
        adapter.setOnItemClickListener(new ShopInternetBarClassificationAdapter.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ShopInternetBarClassification.this, ShopInternetBarGoods.class);
                // The value passed is the cell position, 0 to 7, not an id read from the data.
                intent.putExtra("mid", position);
                startActivity(intent);
            }
        });
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, OrientationHelper.VERTICAL));
        recyclerView.setAdapter(adapter);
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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Adds eight identical beans that differ only in position.
        for (int i = 0; i < 8; i++) {
            ShopInternetBarClassificationBean bean = new ShopInternetBarClassificationBean();
            bean.setTvTypeName("坚果");
            list.add(bean);
        }
        adapter = new ShopInternetBarClassificationAdapter(list, this);
    }
}
