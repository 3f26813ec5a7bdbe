// Stand-in for the Umeng share service: the WeChat handler, kept with its app id and key.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 10086;

    final String appId;
    final String appKey;
    boolean toCircle;

    public UMWXHandler(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
