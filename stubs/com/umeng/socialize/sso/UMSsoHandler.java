// Stand-in for the Umeng share service: a platform's sign-on handler, answered by activity results.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        com.umeng.socialize.bean.SocializeConfig.addHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("UMSocial", getClass().getSimpleName() + " authorizeCallBack " + requestCode + " " + resultCode);
    }
}
