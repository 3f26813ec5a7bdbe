/*
 * Makes one service's ConfigLoader from the held version and launch config.
 */
package com.dalvolin.common.remote;

import com.dalvolin.common.config.LaunchConfig;

/**
 * 创建某一服务的配置加载器
 */
public interface ConfigFactory {

    ConfigLoader create(ConfigData.Version oldVersion, LaunchConfig launchConfig);
}
