package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu navigation SDK (not served): a node of a route to navigate; only its type is used. */
public class BNRoutePlanNode {
    public enum CoordinateType { BD09LL }
}
