package com.testin.agent.a;

/** Stand-in for the Testin crash agent (not served): the thread that reports a crash while the caller waits. */
class e extends Thread {
    private final CrashHandler handler;
    private final com.testin.agent.b.a crash;

    e(CrashHandler handler, int type, String et, String op) {
        this.handler = handler;
        this.crash = new com.testin.agent.b.a(type, et, op);
    }

    @Override
    public void run() {
        CrashHandler.submit(handler, crash);
    }
}
