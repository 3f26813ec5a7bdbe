/*
 * Immutable holder of a service name, path, endpoint and network state. ApiRequestTask builds its
 * URL from endpoint and checks state before each attempt, and ScriptsTask sends path as
 * clientVersion.
 */
package com.dalvolin.common.remote;

import com.dalvolin.common.net.NetworkState;

public class ServiceInfo {

    public final String name;
    public final String path;
    public final Endpoint endpoint;
    public final NetworkState state;

    public ServiceInfo(String name, String path, Endpoint endpoint, NetworkState state) {
        this.name = name;
        this.path = path;
        this.endpoint = endpoint;
        this.state = state;
    }

}
