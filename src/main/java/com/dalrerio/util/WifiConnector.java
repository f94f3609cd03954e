/*
 * Joins the first scanned open Wi-Fi network whose SSID contains a fixed key, on a new thread
 * started by each connect call. The thread turns Wi-Fi on if needed, scans, adds an open
 * configuration, enables it and polls until connected. Each return path ends in one listener call
 * with a message, on that worker thread, so a listener must move to the main thread before it
 * touches views.
 */
package com.dalrerio.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 连接名称包含"DALRERIO"的万家wifi（开放网络，上网认证在连接之后），结果在后台线程回调
 */
public class WifiConnector {
    private static final String SSID_KEY = "DALRERIO";
    /**
     * Both waits, for Wi-Fi to turn on and for the connection, last up to 15 s and poll every 200
     * ms.
     */
    private static final long WAIT_MILLIS = 15000;

    public interface WifiConnectListener {
        void OnWifiConnectCompleted(boolean isConnected, String msg);
    }

    private final WifiManager manager;
    private final WifiConnectListener listener;

    public WifiConnector(Context context, WifiConnectListener listener) {
        this.manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listener = listener;
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!manager.isWifiEnabled()) {
                    manager.setWifiEnabled(true);
                    if (!waitFor(false)) {
                        listener.OnWifiConnectCompleted(false, "无法打开WIFI");
                        return;
                    }
                }
                // startScan does not block, so getScanResults can still return an earlier scan's
                // list.
                manager.startScan();
                String ssid = null;
                for (ScanResult result : manager.getScanResults()) {
                    if (result.SSID != null && result.SSID.contains(SSID_KEY)) {
                        ssid = result.SSID;
                        break;
                    }
                }
                if (ssid == null) {
                    listener.OnWifiConnectCompleted(false, "附近没有万家WIFI");
                    return;
                }
                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects the SSID wrapped in double quotes.
                config.SSID = "\"" + ssid + "\"";
                // KeyMgmt.NONE marks an open network with no password.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int networkId = manager.addNetwork(config);
                // addNetwork returns -1 on failure; enableNetwork with true also disables the
                // other saved networks.
                if (networkId == -1 || !manager.enableNetwork(networkId, true)) {
                    listener.OnWifiConnectCompleted(false, "连接万家WIFI失败");
                    return;
                }
                manager.reconnect();
                if (waitFor(true)) {
                    listener.OnWifiConnectCompleted(true, "");
                } else {
                    listener.OnWifiConnectCompleted(false, "连接万家WIFI超时");
                }
            }
        }).start();
    }

    /**
     * 等待wifi打开，或等待连上万家wifi
     */
    private boolean waitFor(boolean connected) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            // With connected true, the check is the current connection's SSID; with false, it only
            // checks that Wi-Fi is enabled.
            if (connected ? isConnected() : manager.isWifiEnabled()) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure, and the caller reports it through the
                // listener.
                return false;
            }
        }
        return false;
    }

    private boolean isConnected() {
        WifiInfo info = manager.getConnectionInfo();
        // getSSID returns the name in quotes, but contains still finds the key inside them.
        return info != null && info.getSSID() != null && info.getSSID().contains(SSID_KEY);
    }
}
