/*
 * The per-sdkType settings and state of the SDK, kept in WoFlow.db table CommonData. Values that
 * were never written read as "" or 0.
 */
package com.unicom.xiaowo.inner.tools.storage.config;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

import java.util.List;

/**
 * One shared instance with no fields of its own, so every read goes to the database and sees the
 * latest write.
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    /**
     * A missing row reads as "", so callers cannot tell never-written from an empty string written
     * earlier.
     */
    private String get(int sdkType, String name) {
        String value = UserDataTable.read(UserDataTable.NAME, sdkType, name);
        return value == null ? "" : value;
    }

    private long getLong(int sdkType, String name) {
        try {
            // Missing rows and any non-numeric text parse to 0, e.g. a lastGetTokenTime never set
            // reads 0.
            return Long.parseLong(get(sdkType, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Writes through the table's replace on (sdkType, name), so a second set of the same name
     * overwrites rather than adds a row.
     */
    private void set(int sdkType, String name, String value) {
        UserDataTable.write(UserDataTable.NAME, sdkType, name, value);
    }

    /**
     * keys and values are paired by position in one transaction; if values is shorter, values.get
     * throws and the transaction ends without committing any of them.
     */
    public void putValues(int sdkType, List<String> keys, List<String> values) {
        UserDataTable.write(UserDataTable.NAME, sdkType, keys, values);
    }



    public String getCpid(int sdkType) {
        return get(sdkType, "cpid");
    }


    public String getAppId(int sdkType) {
        return get(sdkType, "appid");
    }

    public String getEncryptKey(int sdkType) {
        return get(sdkType, "entrcy_key");
    }

    public String getCpuType(int sdkType) {
        return get(sdkType, "cpu_type");
    }

    public String getPhoneNumber(int sdkType) {
        return get(sdkType, "phoneNumNotEncry");
    }

    public String getEncryptedPhone(int sdkType) {
        return get(sdkType, "phoneNumEncry");
    }

    public String getIdKey(int sdkType) {
        return get(sdkType, "id_key");
    }

    public void setIdKey(int sdkType, String idKey) {
        set(sdkType, "id_key", idKey);
    }


    public String getImsi(int sdkType) {
        return get(sdkType, "imsi1");
    }

    public void setImsi(int sdkType, String imsi) {
        set(sdkType, "imsi1", imsi);
    }

    public void setTokenInfo(int sdkType, String tokenInfo) {
        set(sdkType, "token_info", tokenInfo);
    }

    public void setLastGetTokenTime(int sdkType, long time) {
        set(sdkType, "lastGetTokenTime", String.valueOf(time));
    }

    /**
     * Reads the lastGetTokenTime row that setLastGetTokenTime writes, as a long.
     */
    public long getLastReqTime(int sdkType) {
        return getLong(sdkType, "lastGetTokenTime");
    }

    public String getCanOrderInfo(int sdkType) {
        return get(sdkType, "can_order_info");
    }


    public void setCanOrderInfo(int sdkType, String info) {
        set(sdkType, "can_order_info", info);
    }

    public long getCanOrderInfoSaveTime(int sdkType) {
        return getLong(sdkType, "can_order_info_save_time");
    }

    public void setCanOrderInfoSaveTime(int sdkType, long time) {
        set(sdkType, "can_order_info_save_time", String.valueOf(time));
    }

    /**
     * getCachedInfo reads this same flow_order row back.
     */
    public void saveFlowOrder(int sdkType, String packageId) {
        set(sdkType, "flow_order", packageId);
    }

    public String getCachedInfo(int sdkType) {
        return get(sdkType, "flow_order");
    }

    /**
     * Stored under flow_oreder_save_time, spelled as here; a reader must use the same name.
     */
    public void saveFlowOrderTime(int sdkType, long time) {
        set(sdkType, "flow_oreder_save_time", String.valueOf(time));
    }

    public String getH5UrlList(int sdkType) {
        return get(sdkType, "reqH5UrlList");
    }


    /**
     * Stored as given; getH5UrlList returns "" until this is called for the type.
     */
    public void setH5UrlList(int sdkType, String list) {
        set(sdkType, "reqH5UrlList", list);
    }



    /**
     * Times here and in the other set...Time methods are stored as decimal text of the long and
     * read back through getLong.
     */
    public long getH5UrlListTime(int sdkType) {
        return getLong(sdkType, "reqH5UrlListTime");
    }

    public void setH5UrlListTime(int sdkType, long time) {
        set(sdkType, "reqH5UrlListTime", String.valueOf(time));
    }


    public long getRequestIndex(int sdkType) {
        return getLong(sdkType, "request_index");
    }

    public void setRequestIndex(int sdkType, long index) {
        set(sdkType, "request_index", String.valueOf(index));
    }

    /**
     * The long from getLong is cast to int; setStatusCode writes an int, so values round-trip.
     */
    public int getStatus(int sdkType) {
        return (int) getLong(sdkType, "status_code");
    }

    public void setStatusCode(int sdkType, int status) {
        set(sdkType, "status_code", String.valueOf(status));
    }

    public void setStatusDes(int sdkType, String des) {
        set(sdkType, "status_des", des);
    }

    /**
     * A type never given a debug mode reads 0.
     */
    public int getDebugMode(int sdkType) {
        return (int) getLong(sdkType, "debug_mode");
    }

    public void setDebugMode(int sdkType, int debugMode) {
        set(sdkType, "debug_mode", String.valueOf(debugMode));
    }

    /**
     * Reads 0 when no row is stored for the type.
     */
    public int getEnvType(int sdkType) {
        return (int) getLong(sdkType, "env_type");
    }

    public String getUserCode(int sdkType) {
        return get(sdkType, "user_code");
    }
}
