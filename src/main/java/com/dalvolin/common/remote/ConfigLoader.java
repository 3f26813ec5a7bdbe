package com.dalvolin.common.remote;

import com.dalvolin.common.config.LaunchConfig;

/**
 * 某一服务的配置加载器；子类给出服务名、缓存键和配置路径
 */
public abstract class ConfigLoader {

    /**
     * The factory hands on the old version and the launch config; no loader here reads them.
     */
    protected ConfigLoader(ConfigData.Version oldVersion, LaunchConfig launchConfig) {
    }

    protected abstract String getServiceName();

    protected abstract String getCacheKey();

    protected abstract String getConfigPath();
}
