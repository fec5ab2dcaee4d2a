// Stand-in for the AdTrace attribution SDK (a service that can't be had here).
package io.adtrace.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
