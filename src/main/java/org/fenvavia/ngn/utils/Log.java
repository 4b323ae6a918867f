/*
 * Forwards tagged messages to the shared logger, and each helper passes its own fixed level
 * constant.
 */
package org.fenvavia.ngn.utils;

/**
 * Static facade over one shared ILogger. Until setLogger gets a non-null logger, every call is
 * dropped.
 */
public class Log {
    /**
     * The field is static, so one logger serves the whole process, and setting null turns logging
     * off again.
     */
    private static ILogger s_Logger;

    public static void setLogger(ILogger logger) {
        s_Logger = logger;
    }

    /**
     * No filtering happens here, so any level threshold has to be applied by the ILogger itself.
     */
    public static void d(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(ILogger.DEBUG, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(ILogger.VERBOSE, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(ILogger.WARN, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(ILogger.ERROR, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (s_Logger != null) {
            s_Logger.log(ILogger.INFO, tag, msg);
        }
    }
}
