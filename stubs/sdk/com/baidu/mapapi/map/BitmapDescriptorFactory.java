package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not served): map images from the app's resources. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
