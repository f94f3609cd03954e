/*
 * Reports whether the device is online and on what kind of network, using the active network
 * captured once in the constructor. Both methods read that snapshot, so a new instance is needed
 * to see later changes.
 */
package com.jaltevia.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监测
 */
public class NetWorkUtils {
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private Context mContext;

    public NetWorkUtils(Context context){
        mContext = context;
        // 获取手机所有连接管理对象（包括对wifi，net等连接的管理）
        connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前活动的网络，wifi and net
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断是否联网
     * @return true/false
     */
    public boolean isConnected(){
        // A null active network means none is up, and it counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 判断网络类型 0：无网络  1：WIFI  2：其他网络
     * @return
     */
    public int getNetType() {
        int netType;
        if (!isConnected())       //无网络
            netType = 0;
        else {                    //有网络
            // 判断WIFI网
            int nType = networkInfo.getType();

            // Any connected type other than Wi-Fi, such as mobile data, yields 2.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;      //WIFI
            } else {
                netType = 2;      //其他网络
            }
        }

        return netType;
    }
}
