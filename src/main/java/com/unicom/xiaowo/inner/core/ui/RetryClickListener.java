/*
 * The error layout's retry button and the custom title bar's refresh button: loads the
 * activity's current URL again.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    RetryClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.loadUrl(activity.startUrl);
    }
}
