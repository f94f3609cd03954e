package com.testin.agent.a;

/** Stand-in for the Testin crash agent (not served): the thread that reports a crash in the background. */
class f extends e {
    f(CrashHandler handler, int type, String et, String op) {
        super(handler, type, et, op);
    }
}
