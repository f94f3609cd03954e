package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin crash agent (not served): one message to the crash server, {"type", "data"}. */
public class m {
    private final JSONObject message = new JSONObject();

    public void a(String type) {
        put("type", type);
    }

    public void b(Object data) {
        put("data", data);
    }

    public JSONObject a() {
        return message;
    }

    public static m of(JSONObject message) {
        m kept = new m();
        kept.put("type", message.opt("type"));
        kept.put("data", message.opt("data"));
        return kept;
    }

    private void put(String key, Object value) {
        try {
            message.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
