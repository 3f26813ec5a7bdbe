/*
 * Consumes long presses on the page, so no text selection or context menu opens.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class TitleLongClickListener implements View.OnLongClickListener {
    final WebViewActivity activity;

    TitleLongClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
