/*
 * Receives the reload broadcast that AuthControl.sendReloadBroadcast sends: the page type sets
 * the title, and the url is loaded.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final WebViewActivity activity;

    ReloadReceiver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startUrl = intent.getStringExtra("url");
        activity.pageType = intent.getIntExtra("pageType", 0);
        activity.updateTitle();
        activity.webView.loadUrl(activity.startUrl);
    }
}
