package net.sourceforge.simcpux;

/** Stand-in for a type of the WeChat pay sample (not served); the app only declares a field of it. */
public class Data {
}
