/*
 * A logging sink contract whose levels rise from VERBOSE 1 to ERROR 5, with SILENT 6 above them
 * all.
 */
package org.fenvavia.ngn.utils;

public interface ILogger {
    public static final int DEBUG = 2;
    public static final int ERROR = 5;
    public static final int INFO = 3;
    public static final int SILENT = 6;
    public static final int VERBOSE = 1;
    public static final int WARN = 4;

    void log(int level, String tag, String msg);
}
