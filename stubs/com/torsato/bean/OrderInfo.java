// Stand-in for the channel SDK's order; the fields the game leaves unset keep their defaults.
package com.torsato.bean;

/**
 * sdkOrderId, serverMessage and callbackUrl have no setters and stay null, and amount and count
 * stay 0.
 */
public class OrderInfo {
    private String cpOrderId;
    private String goodsId;
    private String goodsDesc;
    private String extraParams;
    private String sdkOrderId;
    private String serverMessage;
    private String callbackUrl;
    private double amount;
    private int count;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public double getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }
}
