/*
 * Settings screen of notification switches backed by values that DeviceUtil stores. init reads
 * each stored value into its switch and attaches a listener. Five switches share onCheckedChanged,
 * which routes by view id to the matching DeviceUtil setter. The connect-wifi switch has its own
 * listener that writes through setWifi.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;

public class PersonNoticeSetting extends Activity implements CompoundButton.OnCheckedChangeListener {
    private CompoundButton swTel;
    private CompoundButton swLogin;
    private CompoundButton swPay;
    private CompoundButton swWifi;
    private CompoundButton swRealName;
    private CompoundButton swConnectWifi;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_notice_setting);
        init();
    }

    private void init() {
        swTel = (CompoundButton) findViewById(R.id.sw_tel);
        // Setting the checked state before attaching the listener keeps the initial load from
        // writing the value straight back; the tel, login, pay and check-wifi switches follow this
        // order.
        swTel.setChecked(DeviceUtil.getNoticeTel(this));
        swTel.setOnCheckedChangeListener(this);
        swLogin = (CompoundButton) findViewById(R.id.sw_login);
        swLogin.setChecked(DeviceUtil.getNoticeLogin(this));
        swLogin.setOnCheckedChangeListener(this);
        swPay = (CompoundButton) findViewById(R.id.sw_pay);
        swPay.setChecked(DeviceUtil.getNoticePay(this));
        swPay.setOnCheckedChangeListener(this);
        swWifi = (CompoundButton) findViewById(R.id.sw_check_wifi);
        swWifi.setChecked(DeviceUtil.getNoticeWifi(this));
        swWifi.setOnCheckedChangeListener(this);
        swRealName = (CompoundButton) findViewById(R.id.sw_realName);
        // Here the listener is attached first. If the stored value differs from the layout's
        // starting state, setChecked fires the listener and the same value is saved again; the
        // connect-wifi switch below behaves the same way.
        swRealName.setOnCheckedChangeListener(this);
        swRealName.setChecked(DeviceUtil.getNoticeRealName(this));
        swConnectWifi = (CompoundButton) findViewById(R.id.sw_connect_wifi);
        swConnectWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DeviceUtil.setWifi(PersonNoticeSetting.this, isChecked);
            }
        });
        swConnectWifi.setChecked(DeviceUtil.getWifi(this));
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case reads the switch field rather than isChecked; both hold the new state. The
        // connect-wifi switch has no case here because it has its own listener.
        switch (compoundButton.getId()) {
            case R.id.sw_tel:
                DeviceUtil.setNoticeTel(this, swTel.isChecked());
                break;
            case R.id.sw_login:
                DeviceUtil.setNoticeLogin(this, swLogin.isChecked());
                break;
            case R.id.sw_pay:
                DeviceUtil.setNoticePay(this, swPay.isChecked());
                break;
            case R.id.sw_realName:
                DeviceUtil.setNoticeRealName(this, swRealName.isChecked());
                break;
            case R.id.sw_check_wifi:
                DeviceUtil.setNoticeWifi(this, swWifi.isChecked());
                break;
        }
    }
}
