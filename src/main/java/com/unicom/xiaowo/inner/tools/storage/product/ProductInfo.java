/*
 * The QoS record of one IMSI: the app's cpid, appid and key, the cpu type and the pseudo code.
 * The requests sign and encrypt with the one key.
 */
package com.unicom.xiaowo.inner.tools.storage.product;

public class ProductInfo {
    private String imsi;
    private String cpid;
    private String appId;
    private String encryptKey;
    private String cpuType;
    private String pseudoCode;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCpId() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCipherKey() {
        return encryptKey;
    }


    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public String getPseudoCode() {
        return pseudoCode;
    }


    public void setPseudoCode(String pseudoCode) {
        this.pseudoCode = pseudoCode;
    }
}
