package com.unicom.xiaowo.inner.core.ui;

import org.json.JSONObject;

/**
 * What the page's JS bridge (WebViewLogic) asks of the activity that shows it.
 */
public interface WebViewCallback {
    void closePage();

    void refreshTitle(int pageType);

    void setCallBackData(int type, String code, String message, JSONObject orderStatus);
}
