package com.tencent.bugly.symtabtool.common.utils;

/**
 * The library's log: every message goes to standard error with its level. A message is formatted
 * printf-style only when arguments follow it, so text holding a '%' can be logged as it is.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    public static void error(Throwable e) {
        exception(e);
    }

    public static void warn(String format, Object... args) {
        log("WARN", format, args);
    }

    public static void info(String format, Object... args) {
        log("INFO", format, args);
    }

    public static void debug(String format, Object... args) {
        log("DEBUG", format, args);
    }

    public static void exception(Throwable e) {
        e.printStackTrace();
    }

    public static void logException(Throwable e) {
        exception(e);
    }

    public static void logMessage(String message) {
        log("INFO", message);
    }

    private static void log(String level, String format, Object... args) {
        System.err.println(level + ": " + (args.length == 0 ? format : String.format(format, args)));
    }
}
