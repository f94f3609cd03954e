package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not served): what to draw; {@link BaiduMap#addOverlay} makes it an overlay. */
public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
