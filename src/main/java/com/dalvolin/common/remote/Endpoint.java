package com.dalvolin.common.remote;

/**
 * 服务端通信地址：协议、主机和端口
 */
public class Endpoint {

    public final String protocol;
    public final String host;
    public final int port;

    /**
     * A null protocol takes "https", the protocol of the library's servers.
     */
    public Endpoint(String protocol, String host, int port) {
        this.protocol = protocol == null ? "https" : protocol;
        this.host = host;
        this.port = port;
    }
}
