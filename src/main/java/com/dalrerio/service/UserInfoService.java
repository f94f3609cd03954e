/*
 * Runs DeviceUtil.login on a new thread with null arguments and a true flag whenever the service
 * is started, then stops itself when the callback reports either success or failure.
 */
package com.dalrerio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;

/**
 * 启动时缓存数据：用保存的 session 重新登录并获取用户信息，没有登录信息时直接停止
 */
public class UserInfoService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // stopSelf(startId) stops the service only if no newer start command has arrived,
                // so an earlier login's callback cannot cut short a later one.
                DeviceUtil.login(UserInfoService.this, null, null, null, true, new DeviceUtil.UserLoginInterface() {
                    @Override
                    public void onSuccess(int code, JSONObject response) {
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(String msg) {
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}
