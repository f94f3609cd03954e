package com.testin.agent.e;

import android.content.Context;

/** Stand-in for the Testin crash agent (not served): how long a report may take. */
public class d {
    public static int j(Context context) {
        return 10000;
    }
}
