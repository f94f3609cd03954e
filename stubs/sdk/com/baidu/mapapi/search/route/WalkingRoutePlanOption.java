package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK (not served): the two ends of a walking route to plan. */
public class WalkingRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public WalkingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
