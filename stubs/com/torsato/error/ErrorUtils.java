// Stand-in for the channel SDK's error helper: it logs the exception.
package com.torsato.error;

import android.util.Log;

public class ErrorUtils {
    public static void printExceptionInfo(Exception e) {
        Log.e("torsato.error", Log.getStackTraceString(e));
    }
}
