package com.dalvolin.common.remote;

/**
 * 服务端下发的配置数据
 */
public class ConfigData {

    /**
     * The version of config data already held, handed to a loader that fetches a newer one.
     */
    public static class Version {
    }
}
