package com.dalrerio.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
