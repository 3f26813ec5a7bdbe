/*
 * A ConfigLoader for the game-ip service that supplies its service name, cache key and config path
 * to the base class. The constructor is private, so instances come only from factory().
 */
package com.dalvolin.common.remote;

import com.dalvolin.common.config.LaunchConfig;

public class GameIpConfig extends ConfigLoader {

    private GameIpConfig(ConfigData.Version oldVersion, LaunchConfig launchConfig) {
        super(oldVersion, launchConfig);
    }

    public static ConfigFactory factory() {
        // Each create() call builds a new loader from the given old version and launch config.
        return new ConfigFactory() {
            @Override
            public ConfigLoader create(ConfigData.Version oldVersion, LaunchConfig launchConfig) {
                return new GameIpConfig(oldVersion, launchConfig);
            }
        };
    }

    @Override
    protected String getServiceName() {
        return "game-ip";
    }

    @Override
    protected String getCacheKey() {
        return "key_game_server_ip";
    }

    @Override
    protected String getConfigPath() {
        return "configs/gip";
    }

}
