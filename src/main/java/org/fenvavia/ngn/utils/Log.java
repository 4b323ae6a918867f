package org.fenvavia.ngn.utils;

/**
 * Static facade over one shared ILogger. Until setLogger gets a non-null logger, every call is
 * dropped. The level literals match ILogger's constants.
 */
public class Log {
    private static ILogger s_Logger;

    public static void setLogger(ILogger logger) {
        s_Logger = logger;
    }

    public static void d(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(2, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(1, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(4, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(5, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(3, tag, msg);
        }
    }
}
