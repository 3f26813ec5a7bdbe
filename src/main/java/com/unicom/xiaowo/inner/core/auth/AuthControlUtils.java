/*
 * Static helpers for the auth flow. They encrypt the phone number with the key for an SDK type,
 * filter and read order-info JSON arrays, and check the cached phone number and the H5 URL list.
 * The central method, processAuthData, decodes an auth response and writes its fields into
 * ConfigStore, VpnStorage, ServerStorage or ProxyStorage, chosen by the session's SDK type, and
 * then notifies the session. getServiceAddress and findServiceEntry look up entries in a "srvList"
 * array by protocol and proxy values. All storage is reached through getInstance singletons, so
 * these writes are visible to other code that uses those stores.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.content.Context;
import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.codec.DesCipher;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.storage.proxy.ProxyStorage;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.server.ServerStorage;
import com.unicom.xiaowo.inner.tools.storage.vpn.config.VpnStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthControlUtils {

    /**
     * Null or empty input returns "" before any key lookup. SDK type 3 encrypts with DesCipher;
     * all other types use CipherUtil. Both take the key ConfigStore holds for that type. A
     * CipherUtil exception is printed and "" is returned, so callers see the same result as for
     * empty input. The DES call sits outside the try.
     */
    public static String getEncryptPhoneNumber(int sdkType, Context context, String phoneNumber) {
        String encrypted = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.error("AuthControlUtils", "getEncryptPhoneNumber() phoneNumber = null");
            return "";
        }
        if (sdkType == 3) {
            return DesCipher.encrypt(phoneNumber, ConfigStore.getInstance().getEncryptKey(sdkType));
        }
        try {
            encrypted = CipherUtil.encrypt(phoneNumber, ConfigStore.getInstance().getEncryptKey(sdkType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Parses a JSON array of order objects. Each item loses its "pname" field and is kept only if
     * "canUse" is true; that field is removed too. Example:
     * [{"pid":"a","pname":"x","canUse":true},{"pid":"b","canUse":false}] becomes [{"pid":"a"}].
     * Empty input or a JSONException returns "".
     */
    public static String filterCanUseOrders(String localOrderInfo) {
        String canOrderInfo = "";
        JSONArray newArray = new JSONArray();
        try {
            if (TextUtils.isEmpty(localOrderInfo)) {
                return canOrderInfo;
            }
            JSONArray resultArray = new JSONArray(localOrderInfo);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject objItem = (JSONObject) resultArray.get(i);
                if (objItem != null && objItem.has("pname")) {
                    objItem.remove("pname");
                }
                // getBoolean throws if an item has no "canUse". The whole result is then dropped
                // and "" is returned, rather than that one item being skipped.
                if (objItem.getBoolean("canUse")) {
                    objItem.remove("canUse");
                    newArray.put(objItem);
                }
            }
            String newCanOrderInfo = newArray.toString();
            Logger.debug("AuthControlUtils", "canOrderInfo:" + localOrderInfo);
            Logger.debug("AuthControlUtils", "canOrderInfo newArray:" + newCanOrderInfo);
            return newCanOrderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return canOrderInfo;
        }
    }

    /**
     * True when ConfigStore holds a non-empty phone number for this SDK type.
     */
    public static boolean isPhoneNumberCached(int sdkType) {
        String phoneNumber = ConfigStore.getInstance().getPhoneNumber(sdkType);
        if (!TextUtils.isEmpty(phoneNumber)) {
            Logger.debug("AuthControlUtils", "checkIfSavedPhoneNumber:phone number has been cached :=" + phoneNumber);
            return true;
        }
        Logger.error("AuthControlUtils", "checkIfSavedPhoneNumber: phone number not cached");
        return false;
    }

    /**
     * Reads the "data" field, decodes it, and stores it according to the session's SDK type. Types
     * 0, 1 and 3 notify the session with code 0; types 2 and 5 notify with 9990. The method
     * returns false without notifying for empty data, an unknown type, or an empty server list for
     * types 0 and 1. Any exception (missing field, bad JSON, failed decryption) is caught, and the
     * method returns false.
     */
    public static boolean processAuthData(long requestId, JSONObject response, AuthControl authSession) {
        // Auth state is reset to "0" first, so every failure path leaves it there. Only the type 0
        // and type 1 success branches set it to "1".
        VpnStorage.getInstance().setAuthState(authSession.getSdkType(), "0");
        try {
            String encryptedData = response.getString("data");
            String data;
            // Every type except 3 decrypts with its configured key. Type 3 takes the field as
            // plain JSON text.
            if (authSession.getSdkType() != 3) {
                data = CipherUtil.decrypt(encryptedData, ConfigStore.getInstance().getEncryptKey(authSession.getSdkType()));
            } else {
                data = encryptedData;
            }
            Logger.debug("AuthControlUtils", "--requestAuth data length = " + (data == null ? 0 : data.length()));
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataJsonObj = new JSONObject(data);
                int svrListLength;
                String vpnPwd;
                JSONObject vpnObj;
                String vpn;
                String[] vpnArray;
                String address;
                String proxyServerUrl;
                // Type 1 stores the package id and the current time, then uses only the first
                // server. Its "vpnIp" is expected as "host:port": "h:8080" stores ip "h" and port
                // "8080". A value without exactly one colon leaves the stored ip and port
                // untouched, but auth is still marked successful.
                if (authSession.getSdkType() == 1) {
                    ConfigStore.getInstance().saveFlowOrder(authSession.getSdkType(), dataJsonObj.getString("packageid"));
                    ConfigStore.getInstance().saveFlowOrderTime(authSession.getSdkType(), System.currentTimeMillis());
                    JSONArray svrList = dataJsonObj.getJSONArray("svrList");
                    svrListLength = svrList.length();
                    if (svrListLength > 0) {
                        //优先用第一个服务
                        vpnObj = svrList.getJSONObject(0);
                        vpnPwd = vpnObj.getString("vpnPwd");
                        vpn = vpnObj.getString("vpnIp");
                        VpnStorage.getInstance().setVpnPassword(authSession.getSdkType(), vpnPwd);
                        vpnArray = vpn.split(":");
                        if (vpnArray.length == 2) {
                            VpnStorage.getInstance().setVpnIp(authSession.getSdkType(), vpnArray[0]);
                            VpnStorage.getInstance().setVpnPort(authSession.getSdkType(), vpnArray[1]);
                        }
                        VpnStorage.getInstance().setAuthState(authSession.getSdkType(), "1");
                        authSession.notifyStatusChange(requestId, 0, "免流鉴权成功");
                        return true;
                    }
                    // An empty svrList returns false without a notification, so the caller must
                    // report the failure.
                    Logger.error("AuthControlUtils", "vpn svrList.len = " + svrListLength);
                    return false;
                } else if (authSession.getSdkType() == 0) {
                    ConfigStore.getInstance().saveFlowOrder(authSession.getSdkType(), dataJsonObj.getString("packageid"));
                    ConfigStore.getInstance().saveFlowOrderTime(authSession.getSdkType(), System.currentTimeMillis());
                    JSONArray jsonArray = dataJsonObj.getJSONArray("svrList");
                    int vpnValueLen = jsonArray.length();
                    if (vpnValueLen > 0) {
                        StringBuilder stringBuilderVpnPwd = new StringBuilder();
                        StringBuilder stringBuilderVpnId = new StringBuilder();
                        StringBuilder stringBuilderVpnIp = new StringBuilder();
                        for (int i = 0; i < vpnValueLen; i++) {
                            // The separator is added before every item except the first, so no
                            // leading or trailing comma appears.
                            if (i != 0) {
                                stringBuilderVpnPwd.append(",");
                                stringBuilderVpnId.append(",");
                                stringBuilderVpnIp.append(",");
                            }
                            JSONObject svrItem = jsonArray.getJSONObject(i);
                            stringBuilderVpnPwd.append(svrItem.getString("vpnPwd"));
                            stringBuilderVpnIp.append(svrItem.getString("vpnIp"));
                            stringBuilderVpnId.append(svrItem.getString("vpnId"));
                        }
                        proxyServerUrl = String.format("http://%s/wf-service/vpn/", new Object[]{jsonArray.getJSONObject(0).getString("vpnIp2")});
                        VpnStorage.getInstance().setServerUrl(authSession.getSdkType(), proxyServerUrl);
                        VpnStorage.getInstance().setVpnPassword(authSession.getSdkType(), stringBuilderVpnPwd.toString());
                        VpnStorage.getInstance().setVpnId(authSession.getSdkType(), stringBuilderVpnId.toString());
                        VpnStorage.getInstance().setVpnIp(authSession.getSdkType(), stringBuilderVpnIp.toString());
                        VpnStorage.getInstance().setAuthState(authSession.getSdkType(), "1");
                        authSession.notifyStatusChange(requestId, 0, "免流鉴权成功");
                        return true;
                    }
                    Logger.error("AuthControlUtils", "vpn svrList.len = " + vpnValueLen);
                    return false;
                } else if (authSession.getSdkType() == 2) {
                    // Keys and values are parallel lists: keys[i] is stored with values[i], so
                    // adds must stay paired in order.
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    keys.add("flow_order");
                    values.add(dataJsonObj.getString("packageid"));
                    keys.add("flow_oreder_save_time");
                    values.add(String.valueOf(System.currentTimeMillis()));
                    keys.add("token_info");
                    values.add(dataJsonObj.getString("token"));
                    keys.add("lastGetTokenTime");
                    values.add(String.valueOf(dataJsonObj.getLong("lastReqTime")));
                    ConfigStore.getInstance().putValues(2, keys, values);
                    // Holds the full decoded data JSON, which findServiceEntry parses again.
                    proxyServerUrl = dataJsonObj.toString();
                    // Protocol 1 with proxy 1 gives the default address and TCP port; protocol 2
                    // with proxy 1 gives the HTTP port. If either lookup returns null, the
                    // indexing below throws. The outer catch then returns false after the order
                    // and token values are already saved.
                    String[] addressInfo = getServiceAddress(proxyServerUrl, 1, 1);
                    String[] proxyAgentServerInfo = getServiceAddress(proxyServerUrl, 2, 1);
                    ArrayList<String> proxyKeys = new ArrayList<>();
                    ArrayList<String> proxyValues = new ArrayList<>();
                    proxyKeys.add("default_address");
                    proxyValues.add(addressInfo[0]);
                    proxyKeys.add("tcp_port");
                    proxyValues.add(addressInfo[1]);
                    proxyKeys.add("http_port");
                    proxyValues.add(proxyAgentServerInfo[1]);
                    ServerStorage.getInstance().saveValues(proxyKeys, proxyValues);
                    Logger.debug("AuthControlUtils", "--request Auth proxy  server url:=" + addressInfo[0] + ",TcpPort=" + addressInfo[1] + ",HttpPort=" + proxyAgentServerInfo[1]);
                    authSession.notifyStatusChange(requestId, 9990, "免流鉴权成功");
                    return true;
                } else if (authSession.getSdkType() == 3) {
                    // Type 3 stores the package id, the time and "idkey" from the undecrypted
                    // data.
                    ConfigStore.getInstance().saveFlowOrder(authSession.getSdkType(), dataJsonObj.getString("packageid"));
                    ConfigStore.getInstance().saveFlowOrderTime(authSession.getSdkType(), System.currentTimeMillis());
                    ConfigStore.getInstance().setIdKey(authSession.getSdkType(), dataJsonObj.getString("idkey"));
                    authSession.notifyStatusChange(requestId, 0, "免流鉴权成功");
                    return true;
                } else if (authSession.getSdkType() == 5) {
                    // Type 5 saves the same four config values as type 2, under type 5.
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    keys.add("flow_order");
                    values.add(dataJsonObj.getString("packageid"));
                    keys.add("flow_oreder_save_time");
                    values.add(String.valueOf(System.currentTimeMillis()));
                    keys.add("token_info");
                    values.add(dataJsonObj.getString("token"));
                    keys.add("lastGetTokenTime");
                    values.add(String.valueOf(dataJsonObj.getLong("lastReqTime")));
                    ConfigStore.getInstance().putValues(5, keys, values);
                    Logger.debug("AuthControlUtils", "--request Auth proxy  server packageid:=" + dataJsonObj.getString("packageid") + ",lastReqTime=" + dataJsonObj.getLong("lastReqTime"));

                    ArrayList<String> proxyKeys = new ArrayList<>();
                    ArrayList<String> proxyValues = new ArrayList<>();
                    JSONArray proxyServerJSONArray = dataJsonObj.getJSONArray("srvList");
                    // The proxy ip and port come from the first "srvList" entry, and only when the
                    // list is non-empty.
                    if (proxyServerJSONArray.length() > 0) {
                        JSONObject proxyObj = proxyServerJSONArray.getJSONObject(0);
                        address = proxyObj.getString("ip");
                        String port = proxyObj.getString("port");
                        Logger.debug("AuthControlUtils", "--request Auth proxy  server proxyIp:=" + address + ",proxyPort=" + port);
                        proxyKeys.add("proxy_ip");
                        proxyValues.add(address);
                        proxyKeys.add("proxy_port");
                        proxyValues.add(port);
                    }
                    // "key" and "expiryTime" are always required. If either is missing, the method
                    // returns false after the config values above were already saved.
                    proxyKeys.add("encryption_key");
                    proxyValues.add(dataJsonObj.getString("key"));
                    proxyKeys.add("get_ip_address_time");
                    proxyValues.add(dataJsonObj.getString("expiryTime"));
                    ProxyStorage.getInstance().saveValues(proxyKeys, proxyValues);
                    Logger.debug("AuthControlUtils", "--request Auth proxy  server key received");
                    authSession.notifyStatusChange(requestId, 9990, "免流鉴权成功");
                    return true;
                } else {
                    Logger.error("AuthControlUtils", "--request Auth data error,SdkType = " + authSession.getSdkType());
                    return false;
                }
            } else {
                Logger.error("AuthControlUtils", "--request Auth data = null");
                return false;
            }
        } catch (Exception e) {
            Logger.error("AuthControlUtils", "--request Auth data json parsing error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only for an array of exactly four entries in which "active", "flowquery",
     * "order" and "unorder" each have a non-empty url. A duplicated or unknown urlId still counts
     * toward the four, so one of the required ids is missing and the result is false. An entry
     * without "urlId" or "url" throws, and the method returns false.
     */
    public static boolean checkH5UrlList(JSONArray h5UrlList) {
        boolean urlResult = false;
        String activeUrl = "";
        String flowqueryUrl = "";
        String orderUrl = "";
        String unorderUrl = "";
        try {
            if (h5UrlList != null && h5UrlList.length() == 4) {
                for (int index = 0; index < 4; index++) {
                    // Each element is re-parsed from its text form before reading.
                    JSONObject temp = new JSONObject(h5UrlList.get(index).toString());
                    if ("active".equals(temp.getString("urlId"))) {
                        activeUrl = temp.getString("url");
                    } else if ("flowquery".equals(temp.getString("urlId"))) {
                        flowqueryUrl = temp.getString("url");
                    } else if ("order".equals(temp.getString("urlId"))) {
                        orderUrl = temp.getString("url");
                    } else if ("unorder".equals(temp.getString("urlId"))) {
                        unorderUrl = temp.getString("url");
                    }
                }
                if (!(TextUtils.isEmpty(activeUrl) || TextUtils.isEmpty(flowqueryUrl) || TextUtils.isEmpty(orderUrl) || TextUtils.isEmpty(unorderUrl))) {
                    urlResult = true;
                }
            }
        } catch (Exception e) {
            Logger.error("AuthControlUtils", "--#----getH5UrlList response FAILED--");
            e.printStackTrace();
        }
        return urlResult;
    }

    /**
     * Returns {ip, port} of the first srvList entry with protocol == type and proxy == id. Returns
     * null when nothing matches or ip or port is missing.
     */
    private static String[] getServiceAddress(String content, int type, int id) {
        JSONObject entry = findServiceEntry(content, type, id);
        if (entry != null) {
            try {
                return new String[]{entry.getString("ip"), entry.getString("port")};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the "pid" of the first array element: [{"pid":"p1"},{"pid":"p2"}] gives "p1".
     * Returns "" for empty input, an empty array, a missing pid or a parse error.
     */
    public static String getPackageId(String orderInfo) {
        String packageId = "";
        try {
            if (TextUtils.isEmpty(orderInfo)) {
                return "";
            }
            JSONArray array = new JSONArray(orderInfo);
            if (array.length() > 0) {
                JSONObject obj = (JSONObject) array.get(0);
                if (obj != null && obj.has("pid")) {
                    packageId = obj.getString("pid");
                }
            }
            return packageId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageId;
    }

    /**
     * Scans "srvList" in order and returns the first entry whose "proxy" equals needIdentity and
     * whose "protocol" equals needProtocol. An entry lacking either field throws and ends the
     * whole scan. Empty content, no srvList, no match or any JSON error return null.
     */
    private static JSONObject findServiceEntry(String content, int needProtocol, int needIdentity) {
        JSONObject object = null;
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONObject root = new JSONObject(content);
            if (root.has("srvList")) {
                JSONArray scrList = root.getJSONArray("srvList");
                for (int i = 0; i < scrList.length(); i++) {
                    object = (JSONObject) scrList.get(i);
                    if (object.getInt("proxy") == needIdentity && object.getInt("protocol") == needProtocol) {
                        return object;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
