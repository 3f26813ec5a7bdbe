package com.dalvolin.common.config;

/**
 * 启动配置，交给各个配置加载器
 */
public class LaunchConfig {
}
