/*
 * The shop tab screen, hosted inside MainTabActivity. It shows a toolbar whose options menu opens
 * the cart, pending-receipt orders, order history and address management screens. Below the
 * toolbar, a TabLayout and a ViewPager show two fragment pages. The back key switches the parent
 * host to its first tab instead of closing this screen.
 */
package com.dalrerio.tabhost.shoptab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.PersonWalletFragmentAdapter;
import com.dalrerio.tabhost.shoptab.address.ShopUserAddressManage;
import com.dalrerio.tabhost.shoptab.order.ShopHistoryOrder;
import com.dalrerio.tabhost.shoptab.order.ShopWaitReceive;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 商城选项卡
 **/

public class ShopTab extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_tab_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        // init() runs only after setContentView, because it looks up tab_layout and viewpager in
        // the inflated layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // 初始化标题菜单
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu_main items appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // 标题菜单点击事件
        switch (item.getItemId()) {
            case R.id.menu_shop_car:
                startActivity(new Intent(this, ShopCar.class));
                break;
            case R.id.menu_wait_check:
                startActivity(new Intent(this, ShopWaitReceive.class));
                break;
            case R.id.menu_history:
                startActivity(new Intent(this, ShopHistoryOrder.class));
                break;
            case R.id.menu_setting:
                startActivity(new Intent(this, ShopUserAddressManage.class));
                break;
        }
        // Handled items still return the superclass result rather than true. Ids outside the four
        // cases do nothing here and go only to super.
        return super.onOptionsItemSelected(item);
    }

    private void init() {// 加载fragment
        // The page list and the title list are index-aligned. Page 0 is ShopInternetBar with the
        // first title, and page 1 is ShopHotGoods with the second.
        List<Fragment> viewList = new ArrayList<>();// 将要分页显示的View装入数组中
        List<String> mTitleList = new ArrayList<>();
        mTitleList.add("网吧消费");
        mTitleList.add("热卖商品");
        TabLayout tabLayout;
        FragmentManager manager;
        ShopInternetBar internetBarFragment;
        ShopHotGoods hotGoodsFragment;
        ViewPager viewPager;

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The android.app FragmentManager is used because both pages are android.app.Fragment
        // instances.
        manager = getFragmentManager();

        internetBarFragment = new ShopInternetBar();
        hotGoodsFragment = new ShopHotGoods();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewList.add(internetBarFragment);
        viewList.add(hotGoodsFragment);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);// 设置tab模式，当前为系统默认模式
        // 添加tab选项卡
        tabLayout.addTab(tabLayout.newTab().setText(mTitleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(mTitleList.get(1)));
        // The adapter from the person wallet tab is reused here and receives the manager, the
        // pages and their titles.
        PersonWalletFragmentAdapter adapter = new PersonWalletFragmentAdapter(manager, viewList, mTitleList);
        viewPager.setAdapter(adapter);
        // setupWithViewPager clears the tabs already added and rebuilds them from the adapter. It
        // also keeps tab taps and page swipes in sync.
        tabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
        tabLayout.setTabsFromPagerAdapter(adapter);// 给Tabs设置适配器
    }
    // 点击返回键切换到第一个选项卡
    @Override
    public void onBackPressed() {
        // super is not called, so this activity stays open. getParent() is the hosting
        // MainTabActivity, and checking radio_button0 keeps its radio bar in step with tab 0.
        MainTabActivity tabActivity = (MainTabActivity) getParent();
        tabActivity.getTabHost().setCurrentTab(0);
        tabActivity.radioGroup.check(R.id.radio_button0);
    }
}
