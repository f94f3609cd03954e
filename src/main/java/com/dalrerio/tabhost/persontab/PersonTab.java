/*
 * Personal tab inside MainTabActivity. onResume shows either the login entry or the user panel
 * depending on DeviceUtil.isLogin(), and fills in the nickname, level, available balance and
 * avatar from DeviceUtil.getUserInfo(). onClick opens login, notice settings and about without a
 * session, but requires a login for the wallet, messages, level, QR code and account security
 * screens. Back does not finish this activity; it switches the parent tab host to the home tab.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.UserLogin;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.zxing.PersonMyCode;
import com.dalrerio.util.DeviceUtil;

/**
 * 个人标签页：登录后显示昵称、头像、等级和余额，未登录时显示登录入口；以及钱包、消息、等级积分、二维码、
 * 账户安全、通知设置、关于万家的入口
 */
public class PersonTab extends Activity implements View.OnClickListener {
    private LinearLayout llUserInfo, llLogin;
    private ImageView ivUserHead;
    private TextView tvUserName, tvUserLevel, tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_tab_layout);
        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        ivUserHead = (ImageView) findViewById(R.id.iv_user_head);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        // All eight entries share this activity as their click listener, and onClick tells them
        // apart by view id.
        int[] entries = {R.id.ll_login, R.id.ll_wallet, R.id.ll_message, R.id.ll_level, R.id.ll_my_code, R.id.ll_safe,
                R.id.ll_notice, R.id.ll_about};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    //登录或退出后回到本页时刷新
    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtil.isLogin()) {
            UserInfo userInfo = DeviceUtil.getUserInfo();
            llLogin.setVisibility(View.GONE);
            llUserInfo.setVisibility(View.VISIBLE);
            tvUserName.setText(userInfo.getNickName());
            tvUserLevel.setText("LV " + userInfo.getLevel());
            // Shows the available balance as the amount minus the frozen amount, so 120 with 20
            // frozen shows 100.
            tvBalance.setText(String.valueOf(userInfo.getAmount() - userInfo.getFrozenAmount()));
            // A null, empty or blank avatar URL falls back to the default head image; a non-blank
            // one is loaded by Picasso.
            if (userInfo.getAvatarUrl() != null && userInfo.getAvatarUrl().trim().length() > 0) {
                Picasso.with(this).load(userInfo.getAvatarUrl()).into(ivUserHead);
            } else {
                ivUserHead.setImageResource(R.drawable.head_default);
            }
        } else {
            llUserInfo.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The first switch handles the entries open to everyone and returns; every other id falls
        // through to the login check.
        switch (v.getId()) {
            case R.id.ll_login:
                startActivity(new Intent(this, UserLogin.class));
                return;
            case R.id.ll_notice:
                startActivity(new Intent(this, PersonNoticeSetting.class));
                return;
            case R.id.ll_about:
                startActivity(new Intent(this, PersonAboutDalrerio.class));
                return;
        }
        // The login check runs again on each click, because the session can change while this tab
        // stays open.
        if (!DeviceUtil.isLogin()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.ll_wallet:
                startActivity(new Intent(this, PersonWallet.class));
                break;
            case R.id.ll_message:
                startActivity(new Intent(this, PersonMessageCenter.class));
                break;
            case R.id.ll_level:
                startActivity(new Intent(this, PersonLevelInfo.class));
                break;
            case R.id.ll_my_code:
                startActivity(new Intent(this, PersonMyCode.class));
                break;
            case R.id.ll_safe:
                startActivity(new Intent(this, PersonSafe.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // getParent() is the hosting MainTabActivity; changing the tab and checking radio_button0
        // keeps the bottom bar matched to the shown tab, and Back never closes the app from this
        // tab.
        MainTabActivity tabActivity = (MainTabActivity) getParent();
        tabActivity.getTabHost().setCurrentTab(0);
        tabActivity.radioGroup.check(R.id.radio_button0);
    }
}
