/*
 * Adapts WebViewLogic's callbacks onto WebViewActivity. Closing finishes the activity, retitling
 * writes the activity's pageType and title view directly, and callback data is only logged.
 */
package com.unicom.xiaowo.inner.core.ui;

import com.unicom.xiaowo.inner.tools.log.Logger;

import org.json.JSONObject;

class WebViewCallbackImpl implements WebViewCallback {

    final WebViewActivity activity;

    WebViewCallbackImpl(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void closePage() {
        activity.finish();
    }

    @Override
    public void refreshTitle(int pageType) {
        // pageType is stored even when no title view exists, so a later updateTitle call still
        // shows the new title.
        activity.pageType = pageType;
        String title;
        if (activity.titleView != null) {
            // Same mapping as WebViewActivity.updateTitle; for example, 1 gives the unsubscribe
            // title and 7 an empty one.
            switch (pageType) {
                default:
                    title = "";
                    break;
                case 0:
                    title = "流量订购";
                    break;
                case 1:
                    title = "流量退订";
                    break;
                case 2:
                    title = "流量激活";
                    break;
                case 3:
                    title = "流量查询";
                    break;
            }
            activity.titleView.setText(title);
        }
    }

    @Override
    public void setCallBackData(int type, String code, String message, JSONObject orderStatus) {
        // Only the message is logged; type, code and orderStatus are dropped.
        Logger.debug("WebViewActivity", message);
    }

}
