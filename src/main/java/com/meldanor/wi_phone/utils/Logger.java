/*
 * Static logging front end that forwards to android.util.Log and appends lines to a per-day text
 * file in the WiPhone-Log directory on external storage. DEBUG_MODE gates the static methods: v
 * never writes a file, d, i and two-argument e write one only when LOG_WRITE_TO_SD is set, and r,
 * w and e with a Throwable always try. Every file write checks that storage is mounted, creates
 * the directory, deletes the file dated SDCARD_LOG_FILE_SAVE_DAYS back, then appends one formatted
 * line. The switches are static, so a change affects every caller at once.
 */
package com.meldanor.wi_phone.utils;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.fenvavia.ngn.utils.ILogger;
import org.fenvavia.utils.IFileLogger;

/**
 * Also receives Fenvavia stack logs through IFileLogger and ILogger; those go to a separate "-sip"
 * file, and only while IS_WRITE_SIP_SWITCH is on.
 */
public class Logger implements IFileLogger, ILogger {

    /**
     * Master switch for the static methods: when false, they neither call Logcat nor write a file.
     */
    private static boolean DEBUG_MODE = true;
    
    private static Boolean LOG_WRITE_TO_SD = false; // 是否写入SD卡

    /**
     * Checked inside writeLogtoFile, so turning it off stops every file write, sip logs included.
     */
    private static boolean LOG_WRITE_SWITCH = true; // 是否写入日志文件

    private static boolean IS_WRITE_SIP_SWITCH = false; // 是否需要Sip日志

    public static final String MYLOG_PATH_SDCARD_DIR = "/WiPhone-Log/";// 日志文件在sdcard中的路径

    /**
     * Each write deletes only the one file dated exactly this many days back; with 1, a write on
     * day 10 removes day 9's file.
     */
    public static int SDCARD_LOG_FILE_SAVE_DAYS = 1;// sd卡中日志文件的最多保存天数

    /**
     * Built at class load from App.getContext(), so the app context must be available before
     * Logger is first used.
     */
    public static final String MYLOG_FILENAME_PREFIX = App
            .getContext().getString(R.string.app_name) + "-log-";// 日志文件名的前缀

    public static final String MYLOG_FILENAME_EXT = ".txt";// 日志文件名的后缀
    
    /**
     * Must give the same yyyyMMdd text as sDate in writeLogtoFile, or delFile never matches an
     * existing file name. It is not thread-safe, so only the synchronized delFile uses it.
     */
    private static DateFormat logDate = new SimpleDateFormat("yyyyMMdd",
            Locale.getDefault());// 日期格式

    public static final int NOTHING = 6;

    private static final int ERROR = 5;

    private static final int WARN = 4;

    private static final int INFO = 3;

    private static final int DEBUG = 2;

    private static final int VERBOSE = 1;

    private static final int LEVEL = 1;

    /**
     * 设置是否写入日志文件
     * 
     * @param logWriteSwitch
     */
    public static void setLogWriteSwitch(boolean logWriteSwitch) {
        LOG_WRITE_SWITCH = logWriteSwitch;
    }

    /**
     * 是否记录Sip日志
     * 
     * @param isWriteSipSwitch
     */
    public static void setWriteSipSwitch(boolean isWriteSipSwitch) {
        IS_WRITE_SIP_SWITCH = isWriteSipSwitch;
    }

    public static void v(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.d(tag, msg);
            if (LOG_WRITE_TO_SD) {
                writeLogtoFile("DEBUG", tag, msg, false);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.i(tag, msg);
            if (LOG_WRITE_TO_SD) {
                writeLogtoFile("INFO", tag, msg, false);
            }
        }
    }

    /**
     * Logs to Logcat at warn level but writes to file as "[INFO]", with "-" added to the tag,
     * whatever LOG_WRITE_TO_SD says.
     */
    public static void r(String tag, String msg) {// 信息日志,都写入存储卡
        if (DEBUG_MODE) {
            Log.w(tag, msg);
            writeLogtoFile("[INFO]", tag + "-", msg, false);
        }
    }

    public static void w(String tag, String msg) {// 警告日志,都写入存储卡
        if (DEBUG_MODE) {
            Log.w(tag, msg);
            writeLogtoFile("WARN", tag, msg, false);
        }
    }

    public static void e(String tag, String msg) {// 错误日志
        if (DEBUG_MODE) {
            Log.e(tag, msg);
            if (LOG_WRITE_TO_SD) {
                writeLogtoFile("ERROR", tag, msg, false);
            }
        }
    }

    /**
     * tr must be non-null, because tr.toString() is appended straight after msg with no separator.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            Log.e(tag, msg, tr);
            writeLogtoFile("ERROR", tag, msg + "Throwable:" + tr.toString(),
                    false);
        }
    }
    
    /**
     * 打开日志文件并写入日志
     * */
    private static void writeLogtoFile(String mylogtype, String tag,
                                       String text, boolean isSip) {// 新建或打开日志文件
        // Any failure in here is caught and printed, so a logging call never throws to its caller;
        // with storage not mounted, nothing is written.
        if (LOG_WRITE_SWITCH) {
            try {

                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File dir = getLogDir();
                    if (!dir.exists()) {
                        dir.mkdirs();// 创建文件夹
                    }
                    // Runs on every write, before today's file is opened.
                    delFile();// 清除制定多少天之前的日志
                    Calendar calendar = Calendar.getInstance();// 获取当前时间
                    int Year = calendar.get(Calendar.YEAR);
                    int Month = calendar.get(Calendar.MONTH);
                    int Day = calendar.get(Calendar.DAY_OF_MONTH);
                    int Hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int Minute = calendar.get(Calendar.MINUTE);
                    int Second = calendar.get(Calendar.SECOND);
                    // Calendar.MONTH counts from 0, so the +1 makes the first month "01" in the
                    // yyyyMMdd text.
                    Month = Month + 1;
                    String sDate = String.format(Locale.CHINA, "%04d%02d%02d",
                            Year, Month, Day);
                    String sTime = String.format(Locale.CHINA, "%02d:%02d:%02d",
                            Hour, Minute, Second);
                    // delFile builds the name without "-sip", so it removes only the plain file
                    // for that day.
                    final String fileName = MYLOG_FILENAME_PREFIX
                            + sDate
                            + (isSip ? "-sip" : "")
                            + MYLOG_FILENAME_EXT;
                    // 要写入日志的文件
                    File file = new File(dir, fileName);
                    FileWriter fileWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                    BufferedWriter bufWriter = new BufferedWriter(fileWriter);
                    // 写入的日志文本
                    final String sWriteMessage = String.format(Locale.CHINA,
                            "[%s] %s %30s   %s", sTime, mylogtype, tag, text);
                    // Each line is "[HH:mm:ss] TYPE", the tag right-aligned to 30 characters, then
                    // the text; finally closes the writers even when write throws, which also
                    // flushes the buffer.
                    try {
                        bufWriter.write(sWriteMessage);
                        bufWriter.newLine();
                    } finally {
                        bufWriter.close();
                        fileWriter.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除保留天数之前那一天的日志文件
     */
    private static synchronized void delFile() {// 删除日志文件
        String deleteDate = logDate.format(getDateBefore()); // 减时间 ，天数
        File dir = getLogDir();
        if (dir.exists()) {
            File file = new File(dir, MYLOG_FILENAME_PREFIX
                    + deleteDate + MYLOG_FILENAME_EXT);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @NonNull
    public static File getLogDir() {
        // The directory name already starts with "/", giving a doubled slash that java.io.File
        // collapses.
        File sd = Environment.getExternalStorageDirectory();// 获取SD卡对象
        return new File(sd.getAbsolutePath() + "/" + MYLOG_PATH_SDCARD_DIR);// 目录
    }

    /**
     * Subtracting days through set(DATE, ...) relies on the lenient Calendar rolling over: day 1
     * minus 1 becomes the last day of the previous month.
     */
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        now.set(Calendar.DATE, now.get(Calendar.DATE)
                - SDCARD_LOG_FILE_SAVE_DAYS); // 设置外部的值（start）时间（天数）之前
        return now.getTime();
    }

    /**
     * Uses android.util.Log directly, so this ignores DEBUG_MODE and depends only on
     * IS_WRITE_SIP_SWITCH.
     */
    @Override
    public void log2File(String msg) {
        if (IS_WRITE_SIP_SWITCH) {
            android.util.Log.i("FENVAVIA-Stack", "[Fenvavia]:" + msg);
            writeLogtoFile("FENVAVIA-Stack", "[Fenvavia]", msg, true);
        }
    }

    /**
     * level is ignored: every NGN message goes to Logcat at info level and to the "-sip" file
     * while the switch is on.
     */
    @Override
    public void log(int level, String tag, String msg) {
        if (IS_WRITE_SIP_SWITCH) {
            android.util.Log.i("FENVAVIA-NGN", "[" + tag + "]:" + msg);
            writeLogtoFile("FENVAVIA-NGN", tag, msg, true);
        }
    }
}
