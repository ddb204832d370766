/*
 * Stand-in for the offerwall library's log levels, from the most to the least verbose.
 */
package com.privonor.android.offerwall.util;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
