/*
 * Bridges page scripts to the auth flow: WebViewActivity registers an instance as the "xiaowo"
 * JavaScript interface. Both WOSDKJsCallBack overloads pass an order result to reAuthWithOrderType
 * on the AuthControl instance for the SDK type given at construction. closePage and refreshTitle
 * forward to the WebViewCallback from setWebViewCallback, which must be set before a page calls
 * them.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.content.Context;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewLogic {
    private Context mContext;
    private WebViewCallback callback;
    public static final String RESULT_CODE_SUCCESS = "0";
    public static final String RESULT_CODE_FAIL = "1";

    /**
     * The initial 1 is always replaced by the constructor's value.
     */
    private int mSdkType = 1;

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public WebViewLogic(Context context, int sdkType) {
        mContext = context;
        mSdkType = sdkType;
    }

    /**
     * WebView 业务返回，转交鉴权流程处理。
     *
     * @param type
     * @param resCode
     * @param phonenum
     * @param idKey
     */
    public void WOSDKJsCallBack(int type, int resCode, String phonenum, String idKey) {
        Logger.debug("WebViewLogic", "--111call WOSDKJsCallBack start..." + "type = " + type + " , resCode = " + resCode
                + " , phoneNumber = " + phonenum + " , idKey = " + idKey+",mSdkType="+mSdkType);
        // Arguments are passed through unchanged, with this object's context as the context.
        AuthControl.getExistingInstance(mSdkType).reAuthWithOrderType(mContext, type, resCode, phonenum, idKey);
    }

    /**
     * WebView 业务返回（JSON 形式），转交鉴权流程处理。
     *
     * @param json
     */
    public void WOSDKJsCallBack(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The JSON form uses different keys from the encrypted URL path in WebViewActivity:
            // type, status, phoneNum and orderid, with orderid passed as the idKey.
            int type = jsonObject.getInt("type");
            int resCode = jsonObject.getInt("status");
            String phoneNum = jsonObject.getString("phoneNum");
            String idKey = jsonObject.getString("orderid");

            Logger.debug("WebViewLogic", "--222call WOSDKJsCallBack start..." + "type = " + type + " , resCode = " + resCode
                    + " , phoneNumber = " + phoneNum + " , idKey = " + idKey+",mSdkType="+mSdkType);
            AuthControl.getExistingInstance(mSdkType).reAuthWithOrderType(mContext, type, resCode, phoneNum, idKey);
        } catch (JSONException e) {
            // A malformed or incomplete JSON string is only logged, so no re-auth call happens.
            Logger.error("WebViewLogic", "WOSDKJsCallBack parserJson error " + e.getMessage());
        }

    }

    /**
     * callbackId is not used; any id closes the page.
     */
    public void closePage(int callbackId) {
        // callback is null until setWebViewCallback runs. WebViewActivity sets it in initWebView
        // right after construction.
        callback.closePage();
    }

    public void refreshTitle(int modeType) {
        callback.refreshTitle(modeType);
    }

}
