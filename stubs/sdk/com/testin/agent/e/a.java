package com.testin.agent.e;

import android.content.Context;
import android.os.Build;

import com.testin.agent.TestinAgent;
import com.testin.agent.b.c;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin crash agent (not served): the crash's payload, and keeping it for later. */
public class a {
    /** Keeps a crash that could not be sent; it goes with the next report. */
    public static void a(Context context, com.testin.agent.b.a crash) {
        com.testin.agent.c.m message = new com.testin.agent.c.m();
        message.a(crash.c() == 11 ? "exception" : "submit");
        message.b(payload(crash));
        c.keep(context, message.a());
    }

    /** The payload of a reported ("submit") crash. */
    public static Object a(com.testin.agent.b.a crash) {
        return payload(crash);
    }

    /** The payload of an uncaught exception. */
    public static Object b(com.testin.agent.b.a crash) {
        return payload(crash);
    }

    private static JSONObject payload(com.testin.agent.b.a crash) {
        try {
            return new JSONObject().put("et", crash.et()).put("op", crash.op()).put("time", g.time())
                    .put("user", TestinAgent.getUserInfo()).put("device", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
