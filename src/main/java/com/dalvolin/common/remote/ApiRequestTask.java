/*
 * Runs one HTTP request against a configured service on an AsyncTask background thread, with
 * optional retries. Subclasses supply the path through buildPath() and the retry count through
 * maxRetries(). doInBackground hands off to requestWithRetry, which builds the URL once from the
 * config endpoint and scheme(), then calls sendRequest while config.state reports a connection.
 * sendRequest attaches the credential headers, sends with or without a body depending on the
 * method, and always returns a Response, even after an exception. ServiceConfig puts a default
 * https endpoint in place when none is given.
 */
package com.dalvolin.common.remote;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.net.NetworkState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 用于请求服务器获取相关服务的信息
 */
public abstract class ApiRequestTask extends AsyncTask<Void, Void, ApiRequestTask.Response> {

    /**
     * Either field may be null: connection when creating it failed, result when sending failed,
     * because sendRequest catches these exceptions and still builds a Response.
     */
    public static class Response {
        public final HttpURLConnection connection;
        public final HttpClient.Result result;

        public Response(HttpURLConnection connection, HttpClient.Result result) {
            this.connection = connection;
            this.result = result;
        }
    }

    public static class Credentials {
        public final String userId;
        public final String bearerToken;
        public final String accessToken;

        /**
         * Leaves accessToken null, so sendRequest sends no accessToken header.
         */
        public Credentials(String userId, String bearerToken) {
            this(userId, bearerToken, null);
        }

        public Credentials(String userId, String bearerToken, String accessToken) {
            this.userId = userId;
            this.bearerToken = bearerToken;
            this.accessToken = accessToken;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (other == this) {
                return true;
            }
            if (!(other instanceof Credentials)) {
                return false;
            }
            Credentials cr = (Credentials) other;
            // Each field is compared through ObjectUtils.equals, so two null fields count as
            // equal.
            return ObjectUtils.equals(this.userId, cr.userId)
                    && ObjectUtils.equals(this.bearerToken, cr.bearerToken)
                    && ObjectUtils.equals(this.accessToken, cr.accessToken);
        }
    }

    public static class ServiceConfig extends ServiceInfo {

        /**
         * A null endpoint becomes https on Defaults.Server.API host and port; a non-null one is
         * used unchanged, whatever its protocol.
         */
        private static Endpoint defaultHost(Endpoint endpoint) {
            if (endpoint == null) {
                return new Endpoint("https", Defaults.Server.API.host, Defaults.Server.API.port);
            }
            return endpoint;
        }

        public ServiceConfig(String name, String path, Endpoint endpoint, NetworkState state) {
            super(name, path, defaultHost(endpoint), state);
        }

    }

    protected final ServiceConfig config;

    protected final Credentials credentials;

    private final HttpClient.Method method;
    private final byte[] body;

    private URL buildUrl() throws MalformedURLException {
        // The path from buildPath() is passed as the URL file part, so it may carry a query
        // string, as in ScriptsTask.
        return new URL(scheme(), config.endpoint.host, config.endpoint.port, buildPath());
    }

    protected String scheme() {
        return config.endpoint.protocol;
    }

    /**
     * Number of extra attempts after the first; zero or less means exactly one attempt.
     */
    protected abstract int maxRetries();

    protected ApiRequestTask(ServiceConfig config, Credentials credentials, HttpClient.Method method, byte[] body) {
        this.config = config;
        this.credentials = credentials;
        this.method = method;
        this.body = body;
    }

    @Override
    protected Response doInBackground(Void... params) {
        return requestWithRetry(params);
    }

    protected abstract String buildPath();

    /**
     * When false, only the Authorization header is dropped; userId and accessToken are still sent
     * if non-empty.
     */
    protected boolean needsAuth() {
        return true;
    }

    private static void setHeader(URLConnection connection, String name, String value) {
        // Null or empty values add no header at all, rather than an empty one.
        if (!TextUtils.isEmpty(value)) {
            connection.setRequestProperty(name, value);
        }
    }

    private Response sendRequest(URL url) {
        HttpClient.Result response = null;
        HttpURLConnection connection = null;
        try {
            connection = new HttpClient(8000, 8000).createConnection(url, this.method, HttpClient.ContentType.JSON.value);
            if (this.needsAuth()) {
                String bearerToken = this.credentials.bearerToken;
                if (!TextUtils.isEmpty(bearerToken)) {
                    connection.addRequestProperty("Authorization", "Bearer " + bearerToken);
                }
            }
            setHeader(connection, "userId", credentials.userId);
            setHeader(connection, "accessToken", credentials.accessToken);
            // GET and DELETE go without a body; every other method writes this.body.
            switch (this.method) {
                case GET:
                case DELETE:
                    response = HttpClient.send(connection);
                    break;
                default:
                    response = HttpClient.sendWithBody(connection, this.body);
                    break;
            }
        } catch (IOException e) {
            // After a failure, response stays null, and the caller counts a null result as a
            // failed attempt.
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new Response(connection, response);
    }

    /**
     * 发起请求；maxRetries() 大于 0 时，请求失败（无响应或 500）后按翻倍的间隔重试
     */
    protected Response requestWithRetry(Void... params) {
        URL url;
        try {
            // A malformed URL ends the task with null before any attempt or wait.
            url = buildUrl();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int retry = this.maxRetries();
        // Wait in milliseconds, doubled after each failure: 10000, 20000, 40000. With maxRetries()
        // of 3 that is up to 70000 ms across four attempts.
        int sleep = 10000;
        while (true) {
            Response result = null;
            // While offline no request is sent, and the null result is treated like a failed
            // attempt.
            if (config.state.isConnected()) {
                result = sendRequest(url);

            }
            // This is checked after each attempt, so once retries run out the last result is
            // returned even if it is null or a 500.
            if (retry <= 0) {
                return result;
            }
            // Only a missing result or status 500 is retried; any other code, such as 404, is
            // returned at once.
            if (result == null || result.result == null || result.result.code == 500) {
                // Failed, wait and retry
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // Cancelled while waiting: stop with the failed result and keep the interrupt.
                    Thread.currentThread().interrupt();
                    return result;
                }
                sleep *= 2;
                retry--;
            } else {
                return result;
            }
        }
    }
}
