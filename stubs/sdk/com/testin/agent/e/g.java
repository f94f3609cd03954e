package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.a.h;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the Testin crash agent (not served): Wi-Fi state, the crash time, stack traces. */
public class g {
    private static long time;

    /** Whether the phone is on Wi-Fi. */
    public static boolean h() {
        ConnectivityManager manager = (ConnectivityManager) h.b.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Stamps the crash being reported with a time, now when null. */
    public static void a(Long millis) {
        time = millis == null ? System.currentTimeMillis() : millis;
    }

    static long time() {
        return time;
    }

    public static String a(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
