/*
 * Builds the main screen as a TabActivity with six tabs, each an activity started from an Intent,
 * and maps the bottom RadioGroup to tab indices 0 to 4. The sixth tab, index 5, has no button;
 * other code reaches it through the public payIntent field. Child activities such as PersonTab use
 * getParent() to change the current tab and the checked button together, which is why radioGroup
 * is public.
 */
package com.dalrerio.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dalrerio.R;
import com.dalrerio.tabhost.hometab.HomeTab;
import com.dalrerio.tabhost.lifetab.LifeTab;
import com.dalrerio.tabhost.paytab.CActivity;
import com.dalrerio.tabhost.paytab.PayTabAfter;
import com.dalrerio.tabhost.persontab.PersonTab;
import com.dalrerio.tabhost.shoptab.ShopTab;

/**
 * 主界面：底部单选按钮切换首页、商城、支付、生活、个人五个标签；第6个标签是支付后的界面，没有按钮，内容为 payIntent
 */
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Checking a button here fires onCheckedChanged, which switches the tab, so callers outside
     * this class can change both with one call.
     */
    public RadioGroup radioGroup;
    /** 支付后界面（第6个标签）的 Intent，切换到该标签前放入订单信息 */
    public Intent payIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0").setContent(new Intent(this, HomeTab.class)));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1").setContent(new Intent(this, ShopTab.class)));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2").setContent(new Intent(this, CActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3").setContent(new Intent(this, LifeTab.class)));
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4").setContent(new Intent(this, PersonTab.class)));
        // 每次切换到支付后界面都以 payIntent 中新的订单信息重新打开
        payIntent = new Intent(this, PayTabAfter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec("5").setIndicator("5").setContent(payIntent));
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // 扫码付款（ScanPay）结束后回到支付标签
        if (getIntent().getStringExtra("tag") != null) {
            radioGroup.check(R.id.radio_button2);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the five buttons are mapped here; tab 5 is never chosen by this listener, and
        // unknown ids are ignored.
        switch (checkedId) {
            case R.id.radio_button0:
                getTabHost().setCurrentTab(0);
                break;
            case R.id.radio_button1:
                getTabHost().setCurrentTab(1);
                break;
            case R.id.radio_button2:
                getTabHost().setCurrentTab(2);
                break;
            case R.id.radio_button3:
                getTabHost().setCurrentTab(3);
                break;
            case R.id.radio_button4:
                getTabHost().setCurrentTab(4);
                break;
        }
    }
}
