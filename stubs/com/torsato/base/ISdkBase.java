// Stand-in for the channel SDK's init/exit contract, implemented by the channel plug-in.
package com.torsato.base;

import android.app.Activity;

public interface ISdkBase {
    void init(Activity activity);

    void exit(Activity activity);

    String getChannelVersion();

    boolean callExtendApi(Activity activity, int what);

    boolean isChannelHasExitDialog();
}
