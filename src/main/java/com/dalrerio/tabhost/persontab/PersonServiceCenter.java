/*
 * Customer service screen: the call button opens the phone dialer with SERVICE_TEL filled in, and
 * the back bar closes the screen.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalrerio.R;

/**
 * 客服中心：客服电话，点击拨打
 */
public class PersonServiceCenter extends Activity implements View.OnClickListener {
    private static final String SERVICE_TEL = "01234567890";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_service_center);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_call:
                // ACTION_DIAL only fills in the number and leaves the user to place the call, so
                // the app does not need the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_TEL)));
                break;
        }
    }
}
