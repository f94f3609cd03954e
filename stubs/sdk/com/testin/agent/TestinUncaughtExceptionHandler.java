package com.testin.agent;

/** Stand-in for the Testin crash agent (not served): takes over after a crash has been reported. */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
