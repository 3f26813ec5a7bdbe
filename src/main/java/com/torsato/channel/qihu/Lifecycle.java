/*
 * A lazily created singleton receives this channel's activity and application lifecycle callbacks
 * and only logs each one under a shared tag. It keeps no state and forwards nothing, so the order
 * of calls has no effect.
 */
package com.torsato.channel.qihu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torsato.base.ILifecycleBase;

public class Lifecycle implements ILifecycleBase {
    /**
     * The tag is built once, from Sdk.namePrefix, when the class initializes, so later changes to
     * that prefix don't reach it.
     */
    public static String logTag = Sdk.namePrefix + "lifecycle";

    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile Lifecycle instance;

    private Lifecycle() {
    }

    public static Lifecycle getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (Lifecycle.class) {
                if (instance == null) {
                    instance = new Lifecycle();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult");
    }

    @Override
    public void onApplicationInit(Context context) {
        Log.d(logTag, "onApplicationInit");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(logTag, "onCreate");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(logTag, "onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(logTag, "onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(logTag, "onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(logTag, "onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(logTag, "onResume");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(logTag, "onStart");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(logTag, "onStop");
    }

}
