/*
 * The title bar's back button: goes back in the page history, or closes the activity when there
 * is none.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    TitleBackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
