/*
 * Returns server endpoint addresses. getVpnServiceUrl returns a single fixed address. Every other
 * method takes an sdkType and picks an address by ConfigStore.getEnvType: 1 selects the first, any
 * other value the second. For some methods both branches return the same address.
 */
package com.unicom.xiaowo.inner.core.request;

import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

public class UrlConfig {

  public static String getVpnServiceUrl() {
	  return "http://tunnel.example:9093/wf-service/ipconvergence/";
  }
  
  public static String getLogServerUrl(int paramInt)
  {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
    	return "http://203.0.113.10:8060/logserver/flow/";
    }
	return "https://portal.example/web/logserver/app/flow/";
  }
  
  /**
   * Picks a path suffix by type. Types 0 and 1 get none, 3 gets "ipconvergence/", and 2, 5 and any
   * other type get "proxy/". The suffix is added to the host chosen by environment, and callers
   * such as requestAuthCheck append further path.
   */
  public static String getAuthBaseUrl(int paramInt) {
    String str = "proxy/";
    if ((paramInt == 1) || (paramInt == 0)) {
      str = "";
    } else if ((paramInt == 2) || (paramInt == 5)) {
      str = "proxy/";
    } else if (paramInt == 3) {
      str = "ipconvergence/";
    }
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
    	return "http://203.0.113.20:9093/wf-service/" + str;
    }
    return "https://login.example:9094/wf-service/" + str;
  }
  
  public static String getFlowVpnLogUrl(int paramInt) {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
    	return "http://203.0.113.10:8060/logserver/flowvpn/";
	}
    return "http://logs.example:8061/logserver/flowvpn/";
  }
  
  /**
   * The address ends with a query string, so callers append more parameters with "&".
   */
  public static String getProvinceForbidUrl(int paramInt) {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
    	return "http://203.0.113.30:50010/server/store/servicedata.do?serviceid=getPidProvinceForbid";
	}
    return "https://portal.example/server/store/servicedata.do?serviceid=getPidProvinceForbid";
  }
  
  public static String getH5UrlListUrl(int paramInt) {
	    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
	    	return "http://203.0.113.20:9093/wf-service/common/api/getH5UrlList.do";
		}
	    return "https://login.example:9094/wf-service/common/api/getH5UrlList.do";
  }
  
  public static String getPNCodeUrl(int paramInt) {
	    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
	    	return "http://203.0.113.40/mobileauth/store/";
		}
	    return "http://203.0.113.40/mobileauth/store/";
  }

  /**
   * Used by PublicIpCallback as the final target of the QoS request.
   */
  public static String getQosApplyUrl(int paramInt)
  {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
      return "http://203.0.113.50:18121/wf-appservice/qos/applyQosResource";
    }
    return "http://203.0.113.50:18121/wf-appservice/qos/applyQosResource";
  }

  public static String getPublicIpUrl(int paramInt)
  {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
      return "";
    }
    return "";
  }

  /**
   * Target of the signed JSON body posted by requestBindLicence.
   */
  public static String getQosUserLicenceBindingUrl(int paramInt)
  {
    if (ConfigStore.getInstance().getEnvType(paramInt) == 1) {
      return "http://203.0.113.50:18121/wf-appservice/qos/qosUserLicenceBinding";
    }
    return "http://203.0.113.50:18121/wf-appservice/qos/qosUserLicenceBinding";
  }
}
