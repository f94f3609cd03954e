package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK (not served): receives planned routes. */
public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);
}
