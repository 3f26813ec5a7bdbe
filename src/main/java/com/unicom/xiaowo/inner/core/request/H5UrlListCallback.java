/*
 * Handles the reply to the H5 URL list request and reports to the given SdkResult. It gives code 0
 * with the list, or code 1024 with an empty JSON array "[]". On success it stores the list and the
 * save time in ConfigStore under sdkType, which isCacheValid and loadCachedH5Urls read later. The
 * result it returns is the output of loadCachedH5Urls, formatted with userId. A null result means
 * nothing is reported.
 */
package com.unicom.xiaowo.inner.core.request;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.core.auth.AuthControlUtils;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class H5UrlListCallback
  implements NetRequestListener
{
  H5UrlListCallback(SdkResult result, int sdkType, String userId)
  {
    this.result = result;
    this.sdkType = sdkType;
    this.userId = userId;
  }
  
  @Override
  public void onError(Exception e)
  {
    Logger.error("CommReqManager", "-#--get url list response on error");
    e.printStackTrace();
    JSONArray emptyList = new JSONArray();
    if (this.result != null) {
      // A transport error reports 1024 with "[]", the same as a failed reply.
      this.result.onResult(1024, emptyList + "");
    }
  }
  
  @Override
  public void onResponse(String response)
  {
    JSONArray urlList = new JSONArray();
    if (TextUtils.isEmpty(response))
    {
      Logger.error("CommReqManager", "-#-----getH5UrlList response FAILED--");
    }
    else
    {
      try
      {
        JSONObject json = new JSONObject(response);
        String resCode = json.getString("rescode");
        Logger.info("CommReqManager", "-#-----getH5UrlList ok-----resCode=" + resCode);
        // Anything other than "0000", a list rejected by checkH5UrlList, or unparsable JSON falls
        // through to the 1024 report at the end.
        if (resCode.equals("0000"))
        {
          JSONArray data = json.getJSONArray("data");
          if (AuthControlUtils.checkH5UrlList(data))
          {
            ConfigStore.getInstance().setH5UrlList(this.sdkType, data + "");
            ConfigStore.getInstance().setH5UrlListTime(this.sdkType, System.currentTimeMillis());
            // Reads back the list just stored, so the caller gets entries with placeholders
            // filled, not the raw server data.
            JSONArray cachedUrls = CommReqManager.loadCachedH5Urls(this.sdkType, this.userId);
            if (this.result != null)
            {
              this.result.onResult(0, cachedUrls + "");
            }
        	  // Returning here skips the failure report below, so a success is never also reported
        	  // as 1024.
        	  return;
          }
          Logger.debug("CommReqManager", "-#-----getH5UrlList---error-result = " + json);

        }
        else
        {
          Logger.debug("CommReqManager", "-#-----getH5UrlList--FAILED--resCode = " + resCode);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Logger.debug("CommReqManager", "--#----getH5UrlList response FAILED--");
      }
    }
    if (this.result != null) {
      this.result.onResult(1024, urlList + "");
    }
  }
  final SdkResult result;
  final int sdkType;
  /**
   * Holds the phone passed by requestH5UrlListResult, used as the format argument for the cached
   * entries.
   */
  final String userId;
}
