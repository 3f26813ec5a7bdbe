/*
 * The custom title bar's close button: closes the activity.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    CloseClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
