/*
 * A static logger that filters by level and can also copy lines to a PrintStream. The level and
 * stream are shared by every caller.
 */
package com.eltator.mobile.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：不低于级别的日志写到 logcat，设置了输出时也写到输出（日志文件）。
 */
public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * The default INFO drops d calls until setLevel lowers it.
     */
    private static int sLevel = INFO;
    private static PrintStream sOutput;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setLogOutput(PrintStream output) {
        sOutput = output;
    }

    public static void d(String tag, String msg) {
        println(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(ERROR, tag, msg);
    }

    private static void println(int level, String tag, String msg) {
        // With android.util.Log values, DEBUG is 3 and INFO is 4. So at the default level, d is
        // dropped while i and e pass.
        if (level < sLevel) {
            return;
        }
        android.util.Log.println(level, tag, msg);
        if (sOutput != null) {
            // A new formatter on each call avoids sharing one SimpleDateFormat across threads.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            sOutput.println(time + " " + tag + ": " + msg);
            // Flushed after each line, so the stream holds it at once.
            sOutput.flush();
        }
    }
}
