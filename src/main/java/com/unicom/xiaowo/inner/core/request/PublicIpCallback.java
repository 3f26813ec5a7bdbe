/*
 * Second step of requestQosSpeedUp. It holds the unsigned body built there and waits for the
 * public IP reply. When the reply arrives, it puts the reply's "data" field into userPublicIp and
 * signs the body with the product cipher key. It then posts the body to the QoS apply address
 * through the same requester, reporting to the caller's listener. Errors and empty replies go to
 * the listener's onError instead.
 */
package com.unicom.xiaowo.inner.core.request;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.crypto.sign.SignatureUtil;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class PublicIpCallback
  implements NetRequestListener
{
  PublicIpCallback(JSONObject requestBody, ProductInfo productInfo, NetRequestManager requester, NetRequestListener listener)
  {
    this.requestBody = requestBody;
    this.productInfo = productInfo;
    this.requester = requester;
    this.listener = listener;
  }
  
  @Override
  public void onError(Exception e)
  {
    this.listener.onError(e);
  }
  
  @Override
  public void onResponse(String response)
  {
    if (!TextUtils.isEmpty(response)) {
      try
      {
        Logger.infoNoTag("getLocalIpAddress, response:" + response);
        JSONObject json = new JSONObject(response);
        this.requestBody.put("userPublicIp", json.optJSONObject("data").optString(""));
        // Signing after userPublicIp is added makes the signature cover it.
        this.requestBody.put("sign", SignatureUtil.sign(this.requestBody.toString(), this.productInfo.getCipherKey()));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      // This post runs even after a JSONException, so the body may be sent without userPublicIp or
      // sign.
      this.requester.requestWithBody(UrlConfig.getQosApplyUrl(4), "POST", this.requestBody.toString(), this.listener, "applyQosSpeedUp");
    } else {
      this.listener.onError(new Exception("getLocalIpAddress, empty response"));
    }
  }
  final NetRequestListener listener;
  final ProductInfo productInfo;
  final JSONObject requestBody;
  final NetRequestManager requester;
}
