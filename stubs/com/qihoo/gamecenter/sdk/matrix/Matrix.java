// Stand-in for the 360 game-center SDK's entry (sign-in and billing service, not rebuilt here).
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Map;
import java.util.UUID;

/**
 * Answers on the main thread, as the SDK's screens do. Sign-in (257, 258) always signs a user in
 * with a new token; pay (1025) is never paid; quit (2050) chooses to quit.
 */
public class Matrix {
    /**
     * answer() maps the intent's function_code to a fixed JSON reply and posts it to the main
     * looper, so the callback runs later on the main thread. Any other code only logs a warning
     * and never calls back. setActivity likewise posts 2091 with empty params.
     */
    private static final String TAG = "Matrix";

    public static void initInApplication(Context context) {
        Log.i(TAG, "initInApplication " + context.getPackageName());
    }

    public static void setFloatWindowPosition(int position) {
        Log.i(TAG, "setFloatWindowPosition " + position);
    }

    public static void openFloatWindow(Activity activity) {
        Log.i(TAG, "openFloatWindow");
    }

    public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callback, boolean flag) {
        Log.i(TAG, "setActivity");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.execute(activity, 2091, "");
            }
        });
    }

    public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
        answer(intent, callback);
    }

    public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
        activity.startActivity(intent);
        answer(intent, callback);
    }

    public static void statEventInfo(Context context, Map<String, ?> data) {
        Log.i(TAG, "statEventInfo " + data);
    }

    private static void answer(Intent intent, final IDispatcherCallback callback) {
        int function = intent.getIntExtra("function_code", 0);
        final String data;
        switch (function) {
            case 257:
            case 258:
                data = "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}";
                break;
            case 265:
                data = "{\"errno\":0}";
                break;
            case 1025:
                data = "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";
                break;
            case 2050:
                data = "{\"which\":1}";
                break;
            default:
                Log.w(TAG, "unknown function " + function);
                return;
        }
        Log.i(TAG, "function " + function + " -> " + data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(data);
            }
        });
    }
}
