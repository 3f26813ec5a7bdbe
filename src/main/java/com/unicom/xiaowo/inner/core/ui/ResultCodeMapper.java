/*
 * Maps a raw numeric result code onto one of four outcome values: -1, 0, 2 or 3. Most codes map to
 * a fixed value. 1012 and 1013 also depend on ConfigStore's cached info for the given SDK type.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

public class ResultCodeMapper {
    public static int mapResultCode(int input, int sdkType)
    {
        switch (input) {
            case 0:
            case 9995:
                return 3;
            case 1040:
            case 1002:
                return -1;
            case 1003:
            case 1004:
                return 0;
            case 1005:
                return 2;
            case 1010:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                return 3;
            case 1011:
            case 1015:
                return 0;
            case 1012:
            case 1013:
                // TextUtils.isEmpty treats null and "" alike. So input 1012 gives 0 when no cached
                // info exists for sdkType, and 3 when a non-empty value is cached.
                return TextUtils.isEmpty(ConfigStore.getInstance().getCachedInfo(sdkType))?0:3;
            case 1014:
            case 1024:
                return -1;
            case 1025:
                return 2;
            case 9990:
            case 9991:
            case 9992:
            case 9997:
            case 9999:
                return 3;
            case 9998:
                return -1;
            // Unlisted codes, such as 1001, return -1, the same as 1002, 1040 or 9998.
            default:
                return -1;
        }
    }
}
