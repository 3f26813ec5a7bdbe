/*
 * Exposes the device API level and maps an sdkType to a version name: 3 gives "1", 1 gives "3.1",
 * and other types give "3.0".
 */
package com.unicom.xiaowo.inner.tools.device;

import android.os.Build;

public class SdkVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static String getVersionName(int sdkType) {
        if(sdkType == 3){
            return "1";
        }else if (sdkType == 1){
            return "3.1";
        }else {
            return "3.0";
        }
    }
}
