/*
 * Holds one shared string constant used as a broadcast action name.
 */
package com.dalrerio.util;

/**
 * 广播名称
 */
public class Constants {
    public static final String BROADCAST_ACTION = "com.dalrerio";
}
