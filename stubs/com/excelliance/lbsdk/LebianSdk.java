// Stand-in for the Lebian resource downloader: every resource ships with the app, so each call is only logged.
package com.excelliance.lbsdk;

import android.content.Context;
import android.util.Log;

public class LebianSdk {
    private static final String TAG = "LebianSdk";

    public static void openDownload(Context context) {
        Log.i(TAG, "openDownload");
    }

    public static void closeDownload(Context context) {
        Log.i(TAG, "closeDownload");
    }

    /** 0: the resource is at hand (nothing is fetched here). */
    public static int singleFileDownload(Context context, String resName) {
        Log.i(TAG, "singleFileDownload " + resName);
        return 0;
    }

    public static void downloadFullRes(Context context) {
        Log.i(TAG, "downloadFullRes");
    }

    public static void openShowLoadAnimImmediately(Context context) {
        Log.i(TAG, "openShowLoadAnimImmediately");
    }

    public static void closeShowLoadAnimImmediately(Context context) {
        Log.i(TAG, "closeShowLoadAnimImmediately");
    }
}
