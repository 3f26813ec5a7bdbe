package com.unicom.xiaowo.inner.core.ui;

import com.unicom.xiaowo.inner.tools.log.Logger;

import org.json.JSONObject;

class WebViewCallbackImpl implements WebViewCallback {

    final WebViewActivity activity;

    WebViewCallbackImpl(WebViewActivity paramWebViewActivity) {
        activity = paramWebViewActivity;
    }

    @Override
    public void closePage() {
        activity.finish();
    }

    @Override
    public void refreshTitle(int paramInt) {
        activity.pageType = paramInt;
        String str;
        if (activity.titleView != null) {
            switch (paramInt) {
                default:
                    str = "";
                    break;
                case 0:
                    str = "流量订购";
                    break;
                case 1:
                    str = "流量退订";
                    break;
                case 2:
                    str = "流量激活";
                    break;
                case 3:
                    str = "流量查询";
                    break;
            }
            activity.titleView.setText(str);
        }
    }

    @Override
    public void setCallBackData(int paramInt, String paramString1, String paramString2, JSONObject orderStatus) {
        Logger.debug("WebViewActivity", paramString2);
    }

}
