/*
 * The SDK's log: debug and info lines only while debug mode is on, warnings and errors always.
 * One shared instance switches the mode for every caller.
 */
package com.unicom.xiaowo.inner.tools.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "WoFlow";
    private static Logger instance;
    private static boolean debugEnabled = false;

    public static synchronized Logger getInstance(boolean debug) {
        if (instance == null) {
            instance = new Logger();
        }
        debugEnabled = debug;
        return instance;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void infoNoTag(String msg) {
        info(TAG, msg);
    }
}
