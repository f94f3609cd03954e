package com.testin.agent.b;

/** Stand-in for the Testin crash agent (not served): one crash to report. */
public class a {
    /** Crash type 0 is an uncaught exception. */
    private final int type;
    private final String et;
    private final String op;

    public a(int type, String et, String op) {
        this.type = type;
        this.et = et;
        this.op = op;
    }

    /** @return 11 ("exception") for an uncaught exception, else 10 ("submit") */
    public int c() {
        return type == 0 ? 11 : 10;
    }

    public String et() {
        return et;
    }

    public String op() {
        return op;
    }
}
