/*
 * Builds and sends the SDK's server requests through the shared NetRequestManager, and reads back
 * the cached H5 URL list. Most form requests fill a URL parameter set through addCommonParams,
 * using ConfigStore values keyed by sdkType, then fill a body parameter set and pass both to the
 * requester with a listener. requestH5UrlListResult wraps the caller's SdkResult in
 * H5UrlListCallback, which stores the returned list and reads it back through loadCachedH5Urls.
 * requestQosSpeedUp works in two steps: it fetches the public IP first, and PublicIpCallback
 * completes the body, signs it and posts it. The licence and QoS methods take product data from
 * ProductInfoStore by IMSI, not from ConfigStore.
 */
package com.unicom.xiaowo.inner.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.crypto.sign.SignatureUtil;
import com.unicom.xiaowo.inner.tools.device.SdkVersion;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;
import com.unicom.xiaowo.inner.tools.request.RequestParams;
import com.unicom.xiaowo.inner.tools.request.RequestSignUtil;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfoStore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.MissingFormatArgumentException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommReqManager {

	/**
	 * Walks each network interface and its addresses in enumeration order and returns the first
	 * address that is IPv4 and not loopback, as text. IPv6 addresses are skipped. Returns an empty
	 * string when no such address exists or listing the interfaces throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if ((!inetAddress.isLoopbackAddress()) && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Logger.infoNoTag("getLocalIpAddress, e.msg:" + e.getMessage());
		}
		return "";
	}

	/**
	 * Reads the stored list text for sdkType and rebuilds each entry by running its JSON text
	 * through String.format. Depending on a check of the entry text, either only the phone or the
	 * phone, "Android", the cpid and the app id are passed as format arguments. Empty or "[]"
	 * stored text gives an empty array.
	 */
	public static JSONArray loadCachedH5Urls(int sdkType, String phone) {
		JSONArray result = new JSONArray();
		try {
			String cached = ConfigStore.getInstance().getH5UrlList(sdkType);
			if ((!TextUtils.isEmpty(cached)) && (!"[]".equals(cached))) {
				JSONArray cachedArray = new JSONArray(cached);
				for (int i = 0; i < cachedArray.length(); i++) {
					JSONObject item = (JSONObject) cachedArray.get(i);
					if (item.toString().indexOf("") != item.toString().lastIndexOf("")) {
						result.put(i, new JSONObject(String.format(item.toString(), new Object[] { phone, "Android", ConfigStore.getInstance().getCpid(sdkType), ConfigStore.getInstance().getAppId(sdkType) })));
					} else {
						result.put(i, new JSONObject(String.format(item.toString(), new Object[] { phone })));
					}
				}
			} else {
				Logger.error("CommReqManager", "查询缓存H5地址为空");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MissingFormatArgumentException e) {
			Logger.error("CommReqManager", "查询缓存H5地址出错，请初始化SDK");
		}
		return result;
	}

	/**
	 * Posts the device IMSI with the OS and system version to the VPN service. The URL parameters
	 * carry the common signed fields, and the query string carries a new random key on each call.
	 */
	public static void requestPhoneNumByImsi(int sdkType, Context context, NetRequestListener listener) {
		String randomKey = "";
		RequestParams urlParam = new RequestParams();
		addCommonParams(sdkType, urlParam);

		String imsi = PhoneInfoTools.getImsiCompat(context);
		RequestParams params = new RequestParams();
		params.clear();
		params.put("imsi", imsi);
		params.put("osType", "Android");
		params.put("sysVersion", String.valueOf(SdkVersion.sdkInt));
		params.put("sdkVersion", "");
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		// Builds a 26-character key. Each index is Math.round(random * 15), so it lies in 0..15
		// and always falls inside hexChars. For example, a random value of 0.5 gives 7.5, which
		// rounds to 8 and picks '8'.
		for (int i = 0; i < 26; i++) {
			double d = Math.random();
			int len = hexChars.length;
			len--;
			d = d * len;
			randomKey = randomKey + hexChars[(int) Math.round(d)];
		}
		String url = UrlConfig.getVpnServiceUrl() + "getPhoneNumByImsiNet.do" + "?" + "unikey" + "=" + randomKey;
		NetRequestManager.getInstance().request(url, "POST", urlParam, params, listener, "getPhoneNumByImsiNet");
	}

	/**
	 * Sends the IMEI and IMSI, each only when non-null, and the stored encrypted phone, then
	 * branches on sdkType. Types 0 and 1 append "user/" to the auth base URL. Every other type
	 * adds OS and version fields and an idkey.
	 */
	public static void requestAuthCheck(int sdkType, Context context, String imsi, NetRequestListener listener) {
		RequestParams urlParam = new RequestParams();
		addCommonParams(sdkType, urlParam);

		String imei = PhoneInfoTools.getImei(context);
		RequestParams params = new RequestParams();
		params.clear();
		if (imei != null) {
			params.put("imei", imei);
		}
		if (imsi != null) {
			params.put("imsi", imsi);
		}
		String phone = ConfigStore.getInstance().getEncryptedPhone(sdkType);
		Logger.debug("CommReqManager", "-----reqAuthentication----EncryptPhoneNumber=" + phone + ",sdkType=" + sdkType);
		params.put("phone", phone);

		String url = UrlConfig.getAuthBaseUrl(sdkType);
		if (sdkType == 1) {
			url = url + "user/";
			params.put("sdkName", "");
			params.put("", "");
		} else if (sdkType == 0) {
			url = url + "user/";
			params.put("sdkName", "");
			params.put("", "");
		} else {
			params.put("osType", "Android");
			params.put("sysVersion", String.valueOf(SdkVersion.sdkInt));
			params.put("sdkVersion", "");

			String idKey = ConfigStore.getInstance().getIdKey(sdkType);

			// When no idkey is stored and the type is not 3, a new one is made as the md5 of the
			// user code plus the current millis. It is saved, so later calls for that type reuse
			// it. Type 3 sends whatever is stored, even if it is empty.
			if ((TextUtils.isEmpty(idKey)) && (sdkType != 3)) {
				String userCode = ConfigStore.getInstance().getUserCode(sdkType);
				idKey = PhoneInfoTools.md5(userCode + System.currentTimeMillis());
				ConfigStore.getInstance().setIdKey(sdkType, idKey);
			}
			params.put("idkey", idKey);
			// Type 2 sends the stored time as lastReqTime only when it is less than 15 days old.
			// For example, a gap of 16 days (1,382,400,000 ms) is at least 1,296,000,000, so it
			// takes the first branch.
			if (sdkType == 2) {
				long lastTime = ConfigStore.getInstance().getLastReqTime(sdkType);
				long gap = System.currentTimeMillis() - lastTime;
				if (gap >= 1296000000L) {
					params.put("", "0"); // 15 * 24 * 3600 * 1000 ms
				} else {
					params.put("lastReqTime", String.valueOf(ConfigStore.getInstance().getLastReqTime(sdkType)));
				}
			} else if (sdkType == 5) {
				params.put("lastReqTime", "0");
				params.put("", "woonline");
			}
		}
		NetRequestManager.getInstance().request(url + "", "POST", urlParam, params, listener, "Auth-chkUser");

	}

	public static void requestH5UrlList(int sdkType, NetRequestListener listener) {
		RequestParams urlParam = new RequestParams();
		addCommonParams(sdkType, urlParam);

		RequestParams params = new RequestParams();
		params.clear();
		params.put("osType", "Android");
		params.put("sysVersion", String.valueOf(SdkVersion.sdkInt));
		params.put("sdkVersion", "");
		NetRequestManager requester = NetRequestManager.getInstance();
		// A null listener means the request is never sent, and the call only logs.
		if (listener != null) {
			requester.request(UrlConfig.getH5UrlListUrl(sdkType), "POST", urlParam, params, listener, "");
		} else {
			Logger.error("CommReqManager", "------getH5UrlList NetRequestListener listenser = null-----");
		}
	}

	/**
	 * Clears the given set first, so anything put into it before this call is lost. The signature
	 * is built from the same reqTime, cpid and appId that are sent beside it.
	 */
	private static void addCommonParams(int sdkType, RequestParams params) {
		String reqTime = RequestSignUtil.getReqTime();
		String cpid = ConfigStore.getInstance().getCpid(sdkType);
		String appId = ConfigStore.getInstance().getAppId(sdkType);
		String sign = RequestSignUtil.createSign(sdkType, cpid, reqTime, appId);

		params.clear();
		params.put("reqTime", reqTime);
		params.put("channel", cpid);
		params.put("version", SdkVersion.getVersionName(sdkType));
		params.put("sign", sign);
		params.put("appid", appId);
	}

	/**
	 * Works like requestH5UrlList, except that cpid and appid come from the caller, not
	 * ConfigStore, so the signature uses the caller's values. The reply goes to H5UrlListCallback,
	 * which reports to result with phone as the format argument.
	 */
	public static void requestH5UrlListResult(Context context, final int sdkType, final String phone, final String cpid, final String appid, final SdkResult result) {
		RequestParams urlParam = new RequestParams();
		String reqTime = RequestSignUtil.getReqTime();
		String sign = RequestSignUtil.createSign(sdkType, cpid, reqTime, appid);
		urlParam.clear();
		urlParam.put("reqTime", reqTime);
		urlParam.put("channel", cpid);
		urlParam.put("version", SdkVersion.getVersionName(sdkType));
		urlParam.put("sign", sign);
		urlParam.put("appid", appid);

		RequestParams params = new RequestParams();
		params.clear();
		// Only type 3 adds device identifiers, each only when non-null.
		if (sdkType == 3) {
			String imei = PhoneInfoTools.getImei(context);
			String imsi = PhoneInfoTools.getImsiCompat(context);
			if (imei != null) {
				params.put("imei", imei);
			}
			if (imsi != null) {
				params.put("imsi", imsi);
			}
		}
		params.put("osType", "Android");
		params.put("sysVersion", String.valueOf(SdkVersion.sdkInt));
		params.put("sdkVersion", "");
		NetRequestManager.getInstance().request(UrlConfig.getH5UrlListUrl(sdkType), "POST", urlParam, params, new H5UrlListCallback(result, sdkType, phone), "");
	}

	/**
	 * Builds a JSON body from the product found by IMSI. The account and the pseudo-code are
	 * encrypted with the product cipher key. The JSON text is then signed with the same key, and
	 * "sign" is put last, so it covers every field put before it.
	 */
	public static void requestBindLicence(Context context, String imsi, String licence, String productName, String account, NetRequestListener netRequestListener) {
		ProductInfo productInfo = ProductInfoStore.getInstance().findByImsi(imsi);
		JSONObject jsonObjectParams = new JSONObject();
		String reqTime = RequestSignUtil.getReqTime();
		try {
			jsonObjectParams.put("reqTime", reqTime);
			jsonObjectParams.put("cpid", productInfo.getCpId());
			jsonObjectParams.put("appid", productInfo.getAppId());
			jsonObjectParams.put("osType", "Android");
			jsonObjectParams.put("phone", CipherUtil.encrypt(account, productInfo.getCipherKey()));
			jsonObjectParams.put("pncode", CipherUtil.encrypt(productInfo.getPseudoCode(), productInfo.getCipherKey()));
			jsonObjectParams.put("orderid", productInfo.getPseudoCode());
			// JSONObject.put replaces an existing key, so orderid ends up holding productName.
			jsonObjectParams.put("orderid", productName);
			jsonObjectParams.put("licence", licence);
			jsonObjectParams.put("imei", PhoneInfoTools.getImei(context));
			jsonObjectParams.put("imsi", imsi);
			RequestSignUtil.createSign(4, productInfo.getCpId(), reqTime, productInfo.getAppId());
			jsonObjectParams.put("signType", 0);
			jsonObjectParams.put("sign", SignatureUtil.sign(jsonObjectParams.toString(), productInfo.getCipherKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetRequestManager.getInstance().requestWithBody(UrlConfig.getQosUserLicenceBindingUrl(4), "POST", jsonObjectParams.toString(), netRequestListener, "bindLicence");
	}

	/**
	 * Builds the same kind of body as requestBindLicence, plus orderType, the private IPv4 address
	 * from getLocalIpAddress and destinationIp. It is not signed here, because userPublicIp is
	 * still missing.
	 */
	public static void requestQosSpeedUp(final Context context, final String imsi, final String destinationIp, String productName, final String licence, final String account, final int orderType, final NetRequestListener listener) {
		final ProductInfo productInfo = ProductInfoStore.getInstance().findByImsi(imsi);
		final JSONObject jsonObjectParams = new JSONObject();
		final String reqTime = RequestSignUtil.getReqTime();
		try {
			jsonObjectParams.put("reqTime", reqTime);
			jsonObjectParams.put("cpid", productInfo.getCpId());
			jsonObjectParams.put("appid", productInfo.getAppId());
			jsonObjectParams.put("osType", "Android");
			jsonObjectParams.put("phone", CipherUtil.encrypt(account, productInfo.getCipherKey()));
			jsonObjectParams.put("pncode", CipherUtil.encrypt(productInfo.getPseudoCode(), productInfo.getCipherKey()));
			jsonObjectParams.put("orderid", productInfo.getPseudoCode());
			jsonObjectParams.put("orderid", productName);
			jsonObjectParams.put("licence", licence);
			jsonObjectParams.put("orderType", orderType);
			jsonObjectParams.put("imei", PhoneInfoTools.getImei(context));
			jsonObjectParams.put("imsi", imsi);
			jsonObjectParams.put("userPrivateIp", getLocalIpAddress());
			jsonObjectParams.put("destinationIp", destinationIp);
			RequestSignUtil.createSign(4, productInfo.getCpId(), reqTime, productInfo.getAppId());
			jsonObjectParams.put("signType", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams requestProperty = new RequestParams();
		requestProperty.put("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
		final NetRequestManager requester = NetRequestManager.getInstance();
		// Step one is a GET, with a browser user-agent header, to the public IP address.
		// PublicIpCallback then adds userPublicIp, signs the body and posts it to the QoS apply
		// address, reporting to the same listener.
		requester.requestWithHeaders(UrlConfig.getPublicIpUrl(4), "GET", requestProperty, new PublicIpCallback(jsonObjectParams, productInfo, requester, listener), "getUserPublicIpAddress");
	}

	/**
	 * Returns true only when the list is non-null and non-empty and was saved at most 7 days
	 * (604,800,000 ms) ago. For example, saved 6 days ago gives 518,400,000, which is true. A
	 * stored time later than now gives a negative gap, which also counts as valid.
	 */
	public static boolean isCacheValid(int sdkType, JSONArray h5UrlList) {
		String tag = "";
		String msg = "";
		if ((h5UrlList != null) && (h5UrlList.length() != 0)) {
			long currentTime = System.currentTimeMillis();
			long lastUpdateTime = ConfigStore.getInstance().getH5UrlListTime(sdkType);
			long time = currentTime - lastUpdateTime;
			if (time <= 604800000L) // 7 * 24 * 3600 * 1000
			{
				return true;
			}
			tag = "";
			msg = "";
		}
		Logger.info(tag, msg);
		return false;
	}

	public static void requestProvinceCanBeOrder(int sdkType, Context context, NetRequestListener listener) {
		String cpid = ConfigStore.getInstance().getCpid(sdkType);
		String appId = ConfigStore.getInstance().getAppId(sdkType);
		String url = UrlConfig.getProvinceForbidUrl(sdkType);
		String userCode = ConfigStore.getInstance().getUserCode(sdkType);
		// The base address already holds a query string, so each further parameter is joined with
		// "&". The body is empty.
		NetRequestManager.getInstance().requestWithBody(url + "&" + "usercode" + "=" + userCode + "&" + "cpid" + "=" + cpid + "&" + "appid" + "=" + appId, "GET", "", listener, "getProvinceCanBeOrder");
	}

	/**
	 * Sends a GET with no URL or body parameter sets.
	 */
	public static void requestPNCode(int sdkType, Context context, NetRequestListener listener) {
		String url = UrlConfig.getPNCodeUrl(sdkType);
		NetRequestManager.getInstance().request(url, "GET", null, null, listener, "reqGetPNCode");
	}
}
