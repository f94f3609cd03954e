package com.testin.agent;

import android.content.Context;

import com.testin.agent.a.CrashHandler;
import com.testin.agent.a.h;

/**
 * Stand-in for the Testin crash agent (not served): {@link #init} installs the app's CrashHandler as the
 * handler of uncaught exceptions; the crash reports name the user set here.
 */
public class TestinAgent {
    private static String userInfo;

    public static void init(Context context) {
        h.init(context.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context.getApplicationContext()));
    }

    public static void setUserInfo(String user) {
        userInfo = user;
    }

    public static String getUserInfo() {
        return userInfo;
    }
}
