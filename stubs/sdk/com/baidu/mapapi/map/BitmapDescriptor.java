package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not served): an image for the map (the stand-in draws none). */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
