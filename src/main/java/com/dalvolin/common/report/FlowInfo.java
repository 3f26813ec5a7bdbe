/*
 * Holds one network flow's endpoints and protocol as immutable fields, compares flows by value,
 * and writes itself as a flat JSON object. Any exception from the writer, checked or not, leaves
 * serialize unwrapped through sneakyThrow.
 */
package com.dalvolin.common.report;

import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.utils.JsonHelper;

/**
 * 抽象连接的网络流信息
 */
class FlowInfo implements JsonSerializable
{
    /**
     * 源IP
     */
    public final String srcIp;

    /**
     * 源端口
     */
    public final int srcPort;

    /**
     * 目的IP
     */
    public final String dstIp;

    /**
     * 目的端口
     */
    public final int dstPort;

    /**
     * 协议名称
     */
    public final String protocol;

    public FlowInfo(String srcIp, int srcPort, String dstIp, int dstPort, String protocol)
    {
        this.srcIp = srcIp;
        this.srcPort = srcPort;
        this.dstIp = dstIp;
        this.dstPort = dstPort;
        this.protocol = protocol;
    }

    /**
     * Two flows are equal when both port ints match and the two IP strings and the protocol match
     * through ObjectUtils.equals; the cheap int comparisons run before the string comparisons.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof FlowInfo)) {
            return false;
        }
        FlowInfo value = (FlowInfo) o;
        return
                this.srcPort == value.srcPort
                && this.dstPort == value.dstPort
                && ObjectUtils.equals(this.srcIp, value.srcIp)
                && ObjectUtils.equals(this.dstIp, value.dstIp)
                && ObjectUtils.equals(this.protocol, value.protocol)
                ;
    }

    /**
     * Keys are written in a fixed order (srcIp, srcPort, dstIp, dstPort, protocol); ports go
     * straight to the writer as numbers while the string fields go through JsonHelper.write.
     */
    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            JsonHelper.write(writer, "srcIp", srcIp);
            writer.name("srcPort").value(srcPort);
            JsonHelper.write(writer, "dstIp", dstIp);
            writer.name("dstPort").value(dstPort);
            JsonHelper.write(writer, "protocol", protocol);
            writer.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 不经包装地重新抛出异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception such as an
        // IOException from JsonWriter passes without a throws clause; the method never returns,
        // and callers write throw sneakyThrow(e) only so the compiler sees that branch end.
        throw (T) thrown;
    }

}
