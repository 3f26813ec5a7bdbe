/*
 * Runs one HTTP call to the service API and reports the outcome through an ApiCallback. Subclasses
 * supply the method and path, and optionally a body, content type, extra headers and the
 * plain-HTTP choice. run builds the URL from the Endpoint or a default host, opens the connection,
 * applies headers, sends, and hands the HttpClient.Result to the callback. Any IOException or
 * RuntimeException along the way becomes onFailure instead. run blocks, so it belongs on a worker
 * thread, and the callback is invoked on that same thread.
 */
package com.dalvolin.common.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.remote.Endpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public abstract class ApiRequest implements Runnable {

    private final @NonNull String appId;

    @Nullable
    private final Endpoint endpoint;

    /**
     * When this is null or empty, no Authorization header is sent.
     */
    @Nullable
    private final String token;

    @NonNull
    private final ApiCallback callback;

    public ApiRequest(@NonNull String appId, @Nullable Endpoint endpoint, @Nullable String token,
                      @NonNull ApiCallback callback) {
        this.appId = appId;
        this.endpoint = endpoint;
        this.token = token;
        this.callback = callback;
    }

    protected abstract HttpClient.Method getHttpMethod();

    /**
     * The body is only sent when the method is POST or PUT; other methods send nothing even if a
     * subclass overrides this.
     */
    @Nullable
    protected byte[] getBody() {
        return null;
    }

    @NonNull
    protected abstract String getPath();

    protected boolean isPlainHttp() {
        return false;
    }

    @Nullable
    @SuppressWarnings("SameReturnValue")
    protected Iterable<Map.Entry<String, String>> getExtraHeaders() {
        return null;
    }

    @NonNull
    protected String getAppId() {
        return appId;
    }

    @Nullable
    protected String getContentType() {
        return HttpClient.ContentType.JSON.value;
    }

    @Override
    @WorkerThread
    public void run() {
        try {
            HttpClient.Method method = this.getHttpMethod();
            URL url = this.buildUrl();
            HttpClient client = new HttpClient(5000, 5000);
            HttpURLConnection conn = client.createConnection(url, method, this.getContentType());
            applyHeaders(conn);
            HttpClient.Result response;
            switch (method) {
                case POST:
                case PUT:
                    response = HttpClient.sendWithBody(conn, this.getBody());
                    break;
                default:
                    response = HttpClient.send(conn);
                    break;
            }
            // onSuccess runs inside the try, so a RuntimeException thrown from it also leads to
            // onFailure for the same request.
            this.callback.onSuccess(response);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            this.callback.onFailure();
        }
    }

    private void applyHeaders(HttpURLConnection conn) {
        Iterable<Map.Entry<String, String>> headers = this.getExtraHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers) {
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
        }

        // The token is set after the extra headers and with setRequestProperty, so it replaces any
        // Authorization value a subclass added.
        if (!TextUtils.isEmpty(this.token)) {
            conn.setRequestProperty("Authorization", "Bearer " + this.token);
        }
    }

    @NonNull
    protected final URL buildUrl() throws MalformedURLException {
        // Port -1 makes URL use the scheme's default port, and the string from getPath becomes the
        // file part of the URL, for example /api/v1/{appId}/products.
        if (this.endpoint == null) {
            String scheme = this.isPlainHttp() ? "http" : "https";
            return new URL(scheme, "api.service.example", -1, this.getPath());
        } else {
            return new URL(this.endpoint.protocol, this.endpoint.host, this.endpoint.port, this.getPath());
        }
    }

    /**
     * 接口回调
     */
    public interface ApiCallback {
        /**
         * 响应消息被收到时回调。
         */
        @WorkerThread
        void onSuccess(@NonNull HttpClient.Result response);

        /** 相应消息没有被收到时回调。*/
        @WorkerThread
        void onFailure();
    }
}
