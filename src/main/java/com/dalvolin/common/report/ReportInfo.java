/*
 * Gathers one report's app type, channel, version, user, carrier, duration, terminal data and
 * optional flows, and writes them as a single JSON object. The operator field is the only mutable
 * one and may be set after construction, before serialize. The sendStart, sendStop and sendError
 * calls only forward to the terminal object and do nothing when it is null.
 */
package com.dalvolin.common.report;

import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.remote.AppType;
import com.dalvolin.common.utils.JsonHelper;

/**
 * 网络流量管理结构
 */
public class ReportInfo implements JsonSerializable
{
    /**
     * Null when no flow was given; serialize then omits the mediaInfo key altogether.
     */
    private final FlowInfo[] mediaInfo;

    /**
     * 用户标识
     */
    public final String userId;

    /**
     * 运营商
     */
    private String operator;

    public final AppType appType;

    /**
     * 游戏渠道号
     */
    public final String channel;

    /**
     * 游戏版本号
     */
    public final String versionNum;

    /**
     * 网络流量持续时间
     */
    public final int timeLength;

    /**
     * 终端管理结构
     */
    public final TerminalInfo terminalInfo;


    private ReportInfo(AppType appType, String channel, String versionNum, String sdkAccount, int timeLength, TerminalInfo terminalInfo, FlowInfo[] mediaInfo)
    {
        this.appType = appType;
        this.channel = channel;
        this.versionNum = versionNum;
        // A null account becomes an empty string, so userId itself is never null.
        this.userId = sdkAccount == null ? "" : sdkAccount;
        this.timeLength = timeLength;
        this.terminalInfo = terminalInfo;
        this.mediaInfo = mediaInfo;
    }

    public ReportInfo(AppType appType, String channel, String versionNum, String sdkAccount, int timeLength, TerminalInfo terminalInfo, FlowInfo mediaInfo)
    {
        // Wraps a single flow in a one-element array, or passes null through so that no array is
        // written.
        this(appType, channel, versionNum, sdkAccount, timeLength, terminalInfo, mediaInfo == null ? null : new FlowInfo[] { mediaInfo });
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            // appType must be non-null here because getValue is called on it directly.
            writer.name("appType").value(this.appType.getValue());
            JsonHelper.write(writer, "channel", channel);
            JsonHelper.write(writer, "versionNum", versionNum);
            JsonHelper.write(writer, "userId", this.userId);
            JsonHelper.write(writer, "operator", this.operator);
            writer.name("timeLength").value(this.timeLength);
            JsonHelper.write(writer, "terminalInfo", this.terminalInfo);
            // An empty array is treated like null: the key is skipped rather than written as an
            // empty array.
            if (this.mediaInfo != null && this.mediaInfo.length > 0) {
                writer.name("mediaInfo");
                writer.beginArray();
                for (FlowInfo fi : this.mediaInfo) {
                    // A null name is passed because array elements carry no key.
                    JsonHelper.write(writer, null, fi);
                }
                writer.endArray();
            }
            writer.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void sendStart(final String enterGame)
    {
        if (terminalInfo != null) {
            terminalInfo.sendStart(enterGame);
        }
    }

    public void sendStop(final String exitGame)
    {
        if (terminalInfo != null) {
            terminalInfo.sendStop(exitGame);
        }
    }

    public void sendError(final String extError)
    {
        if (terminalInfo != null) {
            terminalInfo.sendError(extError);
        }
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Must be called before serialize for the carrier to appear in the output; until then operator
     * is null.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * 不经包装地重新抛出异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
