package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not served): how the user's position is drawn (the stand-in draws none). */
public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
    }
}
