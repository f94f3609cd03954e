/*
 * Login entry screen that sends the user to login by name or login by phone number. Back always
 * closes it and opens MainTabActivity instead of going back to the previous screen.
 */
package com.dalrerio.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrerio.R;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.tabhost.MainTabActivity;

/**
 * 登陆入口页面,选择用户名登陆或手机号登陆
 */
public class UserLogin extends BaseActivity implements View.OnClickListener {

    //返回时回到主页面
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(UserLogin.this, MainTabActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_login);
        initView();
    }

    private void initView() {
        Button btnLoginByName = (Button) findViewById(R.id.btn_login_by_name);//用户名登陆
        btnLoginByName.setOnClickListener(this);

        Button btnLoginByTel = (Button) findViewById(R.id.btn_login_by_tel);//手机号登陆
        btnLoginByTel.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 分别进入用户名登陆页面和手机号登陆页面
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The chosen login screen opens on top, and this entry screen stays beneath it in the back
        // stack.
        switch (v.getId()) {
            case R.id.btn_login_by_name:
                startActivity(new Intent(UserLogin.this, LoginByName.class));
                break;
            case R.id.btn_login_by_tel:
                startActivity(new Intent(UserLogin.this, LoginByTel.class));
                break;
        }
    }
}
