package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not served): something drawn on a map. */
public abstract class Overlay {
    private final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
