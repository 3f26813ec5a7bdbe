/*
 * Request time stamp and the sign sent with every request: md5 of channel, request time, app id
 * and the SDK version name of the type, all of which the request also carries.
 */
package com.unicom.xiaowo.inner.tools.request;

import com.unicom.xiaowo.inner.tools.device.SdkVersion;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;

public class RequestSignUtil {

    public static String getReqTime() {
        return PhoneInfoTools.getTimestamp();
    }

    public static String createSign(int sdkType, String cpid, String reqTime, String appid) {
        return PhoneInfoTools.md5(cpid + reqTime + appid + SdkVersion.getVersionName(sdkType));
    }
}
