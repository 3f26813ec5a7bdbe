/*
 * Builds the list of H5 page URLs for one sdkType from the URL-list JSON stored in ConfigStore,
 * and picks the one that matches the current status. getUrlInfo stores sdkType in a static field
 * and maps the stored status to a dialog type. buildUrlList then parses the list, adds
 * common query parameters and extra flags to each URL, and records the chosen URL and dialog type
 * in public statics. appendCommonParams and buildExtraParams read the static sdkType rather than a
 * parameter, so getUrlInfo must run first, and calls for different types share that one field.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.unicom.xiaowo.inner.core.auth.AuthControlUtils;
import com.unicom.xiaowo.inner.tools.device.SdkVersion;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.connect.ServiceStatus;
import com.unicom.xiaowo.inner.tools.storage.cache.state.FlowState;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewUrlBuilder
{
    /**
     * Both statics are updated only when the stored list parses to a non-empty array; a null
     * return leaves their earlier values in place.
     */
    public static int lastDialogType = 0;
    public static String currentUrl = "";
    /**
     * Set by each getUrlInfo call and read by the private helpers; it holds 2 until the first
     * call.
     */
    private static int sdkType = 2;

    // Each format call fills activetype, osVer, sdkVer and, for types 0, 1, 2 and 5, serviceStatus.
    private static String appendCommonParams(String url)
    {
        if(sdkType == 2) {
            return String.format(url + "&activetype=%s&osVer=%s&sdkVer=%s&serviceStatus=%s"
                    , getActiveType(sdkType)
                    , SdkVersion.sdkInt
                    , "1.9_20180517"
                    , String.valueOf(ServiceStatus.getInstance().getStatus()));
        } else if(sdkType == 5) {
            return String.format(url+"&activetype=%s&osVer=%s&sdkVer=%s&serviceStatus=%s"
                    , getActiveType(sdkType)
                    , SdkVersion.sdkInt
                    , "1.9_20180517"
                    , String.valueOf(ServiceStatus.getInstance().getStatus()));
        }else if(sdkType == 1 || sdkType == 0){
            // For types 0 and 1 the status is "0" only when FlowState reports state 2 and "1"
            // otherwise.
            String serviceStatus="1";
            if(FlowState.getInstance().getState(sdkType) == 2){
                serviceStatus="0";
            }
            return String.format(url+"&activetype=%s&osVer=%s&sdkVer=%s&serviceStatus=%s"
                    , getActiveType(sdkType)
                    , SdkVersion.sdkInt
                    , "1.9_20180517"
                    ,serviceStatus);
        } else {
            return String.format(url + "&activetype=%s&osVer=%s&sdkVer=%s"
                    , getActiveType(sdkType)
                    , SdkVersion.sdkInt
                    , "1.9_20180517");
        }
    }

    /**
     * Returns null when no list is stored, when it is not valid JSON, or when it is an empty
     * array.
     */
    public static JSONArray getUrlInfo(int sdkType)
    {
        WebViewUrlBuilder.sdkType = sdkType;
        int status = ConfigStore.getInstance().getStatus(sdkType);
        int dialogType = ResultCodeMapper.mapResultCode(status, sdkType);
        Logger.debug("WebViewUrl", "-getUrlInfo-status = "+status+",DialogType="+dialogType
                +",mSdkType="+WebViewUrlBuilder.sdkType);
        return buildUrlList(dialogType, status);
    }

    private static JSONArray buildUrlList(int dialogType, int status)
    {
        String activeUrl="", flowqueryurl="", order="", unorder ="";
        String tempUrl = ConfigStore.getInstance().getH5UrlList(sdkType);

        if (TextUtils.isEmpty(tempUrl)) {
            Logger.error("WebViewUrl", "--getUrlInfoByNetWorkReturn----UrlList = null");
        } else {
            try {
                JSONArray json = new JSONArray(tempUrl);
                if (json.length() > 0) {
                    // Entries with any other urlId are skipped, and if a urlId repeats, the last
                    // entry wins.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = null;
                        // Each element is parsed again from its string form, so a non-object
                        // element or a missing "urlId" or "url" key throws into the catch and the
                        // method returns null.
                        jsonObject = new JSONObject(json.get(i).toString());
                        if ("active".equals(jsonObject.getString("urlId"))) {
                            activeUrl = jsonObject.getString("url");
                        } else if ("flowquery".equals(jsonObject.getString("urlId"))) {
                            flowqueryurl = jsonObject.getString("url");
                        } else if ("order".equals(jsonObject.getString("urlId"))) {
                            order = jsonObject.getString("url");
                        } else if ("unorder".equals(jsonObject.getString("urlId"))) {
                            unorder = jsonObject.getString("url");
                        }
                    }
                    JSONArray jsonarr = new JSONArray();
                    JSONObject object;

                    // Computed once and appended to every URL in the result, not only to the
                    // current one.
                    String timeoutFlag = buildExtraParams(dialogType, status);

                    // The output order is always order, unorder, active, flowquery, and URLs that
                    // are empty are left out.
                    if (!TextUtils.isEmpty(order)) {
                        object = new JSONObject();
                        object.put("urlId", "order");
                        object.put("url", appendCommonParams(order) + timeoutFlag);
                        jsonarr.put(object);
                    }
                    if (!TextUtils.isEmpty(unorder)) {
                        object = new JSONObject();
                        object.put("urlId", "unorder");
                        object.put("url", appendCommonParams(unorder) + timeoutFlag);
                        jsonarr.put(object);
                    }
                    if (!TextUtils.isEmpty(activeUrl)) {
                        object = new JSONObject();
                        object.put("urlId", "active");
                        object.put("url", appendCommonParams(activeUrl) + timeoutFlag);
                        jsonarr.put(object);
                    }
                    if (!TextUtils.isEmpty(flowqueryurl)) {
                        object = new JSONObject();
                        object.put("urlId", "flowquery");
                        object.put("url", appendCommonParams(flowqueryurl) + timeoutFlag);
                        jsonarr.put(object);
                    }

                    String pageUrl = "";
                    // Dialog types 0 to 3 pick the matching raw URL and any other type leaves
                    // currentUrl empty. For example, dialogType 2 with a stored active URL sets
                    // currentUrl to that URL plus the common parameters and flags.
                    switch (dialogType) {
                        case 0:
                            pageUrl = order;
                            break;
                        case 1:
                            pageUrl = unorder;
                            break;
                        case 2:
                            pageUrl = activeUrl;
                            break;
                        case 3:
                            pageUrl = flowqueryurl;
                            break;
                        default:
                            pageUrl = "";
                            break;
                    }
                    currentUrl = !TextUtils.isEmpty(pageUrl)
                            ? appendCommonParams(pageUrl) + timeoutFlag : "";
                    lastDialogType = dialogType;
                    return jsonarr;
                } else {
                    Logger.debug("WebViewUrl", "1---getUrlInfoByNetWorkReturn error，list，len!=4"
                            + "," + "reqH5UrlList" + ", UrlList=" + tempUrl);
                    // An empty array clears the stored list, so the next call for this type takes
                    // the empty-list branch and returns null.
                    ConfigStore
                            .getInstance()
                            .setH5UrlList(sdkType, "");
                }
            } catch (Exception e) {
                // Any JSON error is logged and swallowed, and control falls through to return null
                // without changing currentUrl, lastDialogType or the stored list.
                Logger.debug("WebViewUrl", "2---getUrlInfoByNetWorkReturn error"+","
                        +"reqH5UrlList" + ", UrlList=" + tempUrl);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Types 0, 1 and 2 give "2"; every other type, such as 5, gives "3".
     */
    private static String getActiveType(int sdkType) {
        if (sdkType == 2
                || sdkType == 1
                || sdkType == 0)  {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * Only dialog type 3 with one of the eight listed status codes gets a timeout flag: 1019 gives
     * "&timeout=2" and the others give "&timeout=1". Type 2 then appends pinfo with the filtered
     * orders URI-encoded, or an empty value when none remain. Type 5 appends fixed type and
     * packageid values. For example, dialogType 3, status 1012 and sdkType 2 with no usable orders
     * give "&timeout=1&pinfo=".
     */
    private static String buildExtraParams(int dialogType, int status) {
        String timeoutFlag = "";
        if(dialogType == 3 && (
                status == 1013
                        || status == 1012
                        || status == 1017
                        || status == 1018
                        || status == 1019
                        || status == 1020
                        || status == 1022
                        || status == 1023)){
            if(status == 1019){
                timeoutFlag = "&timeout=2";
            }else {
                timeoutFlag = "&timeout=1";
            }
        }
        if(sdkType == 2) {
            final String s = AuthControlUtils.filterCanUseOrders(ConfigStore.getInstance().getCanOrderInfo(sdkType));
            timeoutFlag += ("&pinfo=" + (TextUtils.isEmpty(s)?"":Uri.encode(s)));
        } else if(sdkType == 5) {
            AuthControlUtils.filterCanUseOrders(ConfigStore.getInstance().getCanOrderInfo(sdkType));
            timeoutFlag += ("&type=5&packageid=3100081132");
        }
        return timeoutFlag;
    }

}
