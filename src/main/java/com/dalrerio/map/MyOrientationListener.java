/*
 * Reports the device heading to one listener, for the direction of the my-location marker on the
 * map. start registers this object for the orientation sensor at UI rate if the device has one,
 * and stop unregisters it. onSensorChanged forwards a new heading only when it differs from the
 * previous reading by more than one degree.
 */
package com.dalrerio.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：手机朝向变化时通知监听者，用于地图上“我的位置”的方向
 */
public class MyOrientationListener implements SensorEventListener {
    private SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    /**
     * Previous reading; it starts at 0, so a first reading above 1 is forwarded.
     */
    private float lastX;

    public MyOrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On devices without this sensor nothing is registered, and no callbacks arrive.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        // Compared with the last event, not the last one forwarded: after 10, readings 10.5 then
        // 12 forward only 12, since 12 − 10.5 = 1.5. A wrap from 359 to 1 differs by 358 and is
        // forwarded.
        if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
            onOrientationListener.onOrientationChanged(x);
        }
        // Updated on every event, so a slow turn of under one degree per event is never reported.
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Can be set before or after start; events that arrive with no listener are dropped but still
     * update lastX.
     */
    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
