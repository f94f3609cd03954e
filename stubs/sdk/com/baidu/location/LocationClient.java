package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not served; the device's position is not rebuilt). The position it
 * reports comes from the system property {@code stub.location} ("latitude,longitude"); without it every fix
 * fails with {@link BDLocation#TypeCriteriaException}. Fixes reach the listeners on the main thread, once after
 * {@link #start()}, then every scan span when that is 1000 ms or more, until {@link #stop()}.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    static BDLocation currentLocation() {
        String setting = System.getProperty("stub.location", "");
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, 0);
        }
        return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), 30f);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }
}
