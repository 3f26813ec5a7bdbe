// Stand-in for the 360 game-center SDK's callback registry: the callback that hears init and account-switch requests.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String functionParams);
    }
}
