/*
 * Opens the SDK's H5 page for a type in WebViewActivity: the URL and page type that
 * WebViewUrlBuilder.getUrlInfo picks from the stored status, or an empty URL (the activity's
 * error page) when no H5 list is stored.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.content.Context;
import android.content.Intent;

import com.unicom.xiaowo.inner.core.auth.AuthControl;

public class FlowQueryView {

    public static void show(int sdkType) {
        String url = WebViewUrlBuilder.getUrlInfo(sdkType) != null ? WebViewUrlBuilder.currentUrl : "";
        Context context = AuthControl.getExistingInstance(sdkType).getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("pageType", WebViewUrlBuilder.lastDialogType);
        intent.putExtra("mSdkType", sdkType);
        context.startActivity(intent);
    }
}
