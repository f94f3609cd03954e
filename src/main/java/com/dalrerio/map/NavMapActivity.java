package com.dalrerio.map;

import android.app.Activity;

/**
 * 商家地图（首页标签的议题中完成）
 */
public class NavMapActivity extends Activity {
}
