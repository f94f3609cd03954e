package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK (not served): a marker on the map. */
public class Marker extends Overlay {
    private final LatLng position;
    private final String title;

    Marker(BaiduMap map, LatLng position, String title) {
        super(map);
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
