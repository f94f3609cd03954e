package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route planning (not served; there are no street data here). A walking
 * route goes along the meridian of the start to the latitude of the end, then along that parallel to the end
 * (a stretch of no length is left out). The result reaches the listener on the main thread.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = walk(option.from.location, option.to.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static WalkingRouteResult walk(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, Collections.<WalkingRouteLine>emptyList());
        }
        LatLng corner = new LatLng(to.latitude, from.longitude);
        List<WalkingRouteLine.WalkingStep> steps = new ArrayList<>();
        if (from.latitude != to.latitude) {
            steps.add(new WalkingRouteLine.WalkingStep(Arrays.asList(from, corner)));
        }
        if (from.longitude != to.longitude || steps.isEmpty()) {
            steps.add(new WalkingRouteLine.WalkingStep(Arrays.asList(corner, to)));
        }
        return new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
                Collections.singletonList(new WalkingRouteLine(steps)));
    }

    /** Ends the search: a result still on its way is dropped. */
    public void destroy() {
        listener = null;
    }
}
