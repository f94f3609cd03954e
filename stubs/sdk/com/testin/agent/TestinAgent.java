package com.testin.agent;

/** Stand-in for the Testin crash agent (not served): the user the crash reports name. */
public class TestinAgent {
    private static String userInfo;

    public static void setUserInfo(String user) {
        userInfo = user;
    }
}
