package com.dalvolin.common.remote;

/**
 * 默认配置
 */
public final class Defaults {

    private Defaults() {
    }

    public static final class Server {

        private Server() {
        }

        /**
         * The API server used when a service is given no endpoint.
         */
        public static final Endpoint API = new Endpoint("https", "api.service.example", 443);
    }
}
