/*
 * Application subclass that keeps itself in a static field when the process starts. It holds
 * app-wide state: the current user, one shared LocationClient, and a static list of activities.
 * getInstance returns null and getmLocClient returns null until onCreate has run. onCreate also
 * sets up DeviceUtil, FileDownloader and the Testin agent with this context.
 */
package app.util;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.LocationClient;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.info.UserInfo;
import com.liulishuo.filedownloader.FileDownloader;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：当前用户、共用的定位客户端、需要一起关闭的界面，以及各个 SDK 的初始化
 */
public class ApplicationConfig extends Application {
    private static ApplicationConfig instance;
    /** 完成一组操作后一起关闭的界面 */
    private static List<Activity> activities = new ArrayList<>();
    /**
     * Starts as an empty UserInfo rather than null, so callers get an object before setUserInfo is
     * called.
     */
    private UserInfo userInfo = new UserInfo();
    private LocationClient mLocClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mLocClient = new LocationClient(this);
        DeviceUtil.getDeviceUtil(this);
        FileDownloader.setup(this);
        TestinAgent.init(this);
    }

    public static ApplicationConfig getInstance() {
        return instance;
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LocationClient getmLocClient() {
        return mLocClient;
    }
}
