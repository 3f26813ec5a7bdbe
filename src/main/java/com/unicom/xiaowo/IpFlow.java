/*
 * Process-wide entry point that wraps one AuthControl created for SDK type 3 and forwards the
 * init, URL-list, re-auth and debug-mode calls to it. getInstance must be called first, and only
 * the first Context it receives builds the singleton; later Contexts are ignored. init stores the
 * caller's SdkResult, which the shared FlowStatusListener reads whenever AuthControl reports a
 * status change. For results to reach the caller, init has to run before any status arrives.
 */
package com.unicom.xiaowo;

import android.content.Context;
import android.util.Log;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;

public class IpFlow {
	static String TAG = "IpFlow";
    public AuthControl mAuthControl;
    private static IpFlow instance;
    /**
     * One listener is handed to every initAuth call, and it reaches back into this instance to
     * read callback.
     */
    private SdkStatusChangeListener statusListener = new FlowStatusListener(this);
    /**
     * Package-visible so FlowStatusListener can read it. It stays null until init runs, and each
     * later init replaces it.
     */
    SdkResult callback = null;

    private IpFlow(Context context) {
    	Log.d(TAG, "IcSys construct");
        mAuthControl = AuthControl.getOrCreateInstance(context.getApplicationContext(), 3);
    }

    public static synchronized IpFlow getInstance(Context context) {
        if (instance == null) {
            instance = new IpFlow(context);
        }
        return instance;
    }

    public void init(String cpid, String appId, String authKey, SdkResult callback) {
        this.callback = callback;
        if (mAuthControl != null) {
        	Log.d(TAG, "IcSys init");
            mAuthControl.initAuth(null, cpid, appId, authKey, "", false, statusListener);
        }
    }

    public void getUrlList(Context context, String cpid, String appId, String authKey, SdkResult result) {
        if (mAuthControl != null) {
        	Log.d(TAG, "IcSys getUrlList");
            mAuthControl.fetchH5Url(context, 3, cpid, appId, authKey, result);
        }
    }

    public void reAuthWithOrderType(Context context, int orderType, int resCode, String phoneNumber, String idKey) {
        if (mAuthControl != null) {
        	Log.d(TAG, "IcSys refreshStatus");
            mAuthControl.reAuthWithOrderType(context, orderType, resCode, phoneNumber, idKey);
        }
    }

    public void setDebugMode(Context context, int mode) {
        if (mAuthControl != null) {
        	Log.d(TAG, "IcSys setDebugMode");
            mAuthControl.setDebugMode(context.getApplicationContext(), mode);
        }
    }

    public int getDebugMode(Context context) {
        if (mAuthControl != null) {
        	Log.d(TAG, "IcSys getDebugMode");
            return mAuthControl.getDebugMode(context.getApplicationContext());
        }

        // Falls back to 0 without querying anything when mAuthControl is null.
        return 0;
    }

    public String getVersion() {
        return "2.0.0_20180517";
    }

}
