/*
 * Opens this package's UnityPlayerNativeActivity and closes itself once the SDK splash screen
 * inherited from SdkSplashActivity reports that it has stopped.
 */
package com.symelor.cmgeH;

import android.content.Intent;

import com.torsato.SdkSplashActivity;

public class SplashActivity extends SdkSplashActivity {
    /**
     * 分屏停止之后回调方法
     * 在回调方法中开发者应当完成逻辑卡顿处理
     */
    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        startActivity(intent);
        finish();
    }
}
