// Stand-in for the 360 game-center SDK's entry (sign-in and billing service, not rebuilt here).
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.util.Log;

public class Matrix {
    private static final String TAG = "Matrix";

    public static void initInApplication(Context context) {
        Log.i(TAG, "initInApplication " + context.getPackageName());
    }
}
