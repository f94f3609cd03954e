package com.testin.agent.b;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Testin crash agent (not served): the crash kept for later when it could not be sent;
 * it goes with the next report.
 */
public class c {
    private static final String PREFS = "testin_crash";
    private static final String KEPT = "kept";
    private final SharedPreferences prefs;

    public c(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps a crash message for the next report. */
    public static void keep(Context context, JSONObject message) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEPT, message.toString()).apply();
    }

    /** @return the kept crash message, or null */
    public com.testin.agent.c.m b() {
        String kept = prefs.getString(KEPT, null);
        if (kept == null) {
            return null;
        }
        try {
            return com.testin.agent.c.m.of(new JSONObject(kept));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The kept crash was accepted (-1): forget it. */
    public void a(int state) {
        prefs.edit().remove(KEPT).apply();
    }

    /** The kept crash was refused (-1): keep it for the next report. */
    public void b(int state) {
    }
}
