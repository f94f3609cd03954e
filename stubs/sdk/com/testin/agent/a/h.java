package com.testin.agent.a;

import android.content.Context;

/** Stand-in for the Testin crash agent (not served): the agent's settings and context. */
public class h {
    /** Settings of the agent. */
    public static class Config {
        private final boolean reportOnlyWifi;

        Config(boolean reportOnlyWifi) {
            this.reportOnlyWifi = reportOnlyWifi;
        }

        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }
    }

    public static Config a = new Config(false);
    public static Context b;

    public static void init(Context context) {
        b = context;
    }
}
