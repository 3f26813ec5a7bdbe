/*
 * Sends the SDK's HTTP requests, each on its own worker thread, and calls the listener there with
 * the reply body or the error. setLocalServer points every request at another server (e.g. one
 * on this machine): it replaces the scheme and authority of each URL; unset, URLs go as written.
 */
package com.unicom.xiaowo.inner.tools.net;

import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.request.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetRequestManager {
    private static final String TAG = "NetRequestManager";
    private static NetRequestManager instance;
    /**
     * Volatile so a value set on one thread is seen by redirect on any other; null sends URLs
     * unchanged.
     */
    private static volatile String localServer = null;

    public static synchronized NetRequestManager getInstance() {
        if (instance == null) {
            instance = new NetRequestManager();
        }
        return instance;
    }

    /**
     * @param server scheme and authority, e.g. "http://127.0.0.1:8090", or null to send URLs as
     *               written
     */
    public static void setLocalServer(String server) {
        localServer = server;
    }

    static String redirect(String url) {
        // Reading the field once keeps the null check and the replacement on the same value if
        // another thread changes it meanwhile.
        String server = localServer;
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?#]+", server);
    }

    public void request(String url, String method, RequestParams urlParams, RequestParams params,
                        NetRequestListener listener, String tag) {
        String query = encode(urlParams);
        if (query.length() > 0) {
            // Adds '&' when the URL already has a query, so "u?a=1" with query "b=2" gives
            // "u?a=1&b=2"; empty or null urlParams leave the URL unchanged.
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        // The form body is never null, only possibly empty, so a POST here always writes a body
        // and content type.
        send(url, method, null, encode(params), "application/x-www-form-urlencoded", listener, tag);
    }

    public void requestWithBody(String url, String method, String body, NetRequestListener listener, String tag) {
        send(url, method, null, body, "application/json", listener, tag);
    }

    public void requestWithHeaders(String url, String method, RequestParams headers, NetRequestListener listener, String tag) {
        // No body is passed, so even a POST sends only the headers.
        send(url, method, headers, null, null, listener, tag);
    }

    private static String encode(RequestParams params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are URL-encoded in insertion order; a null value gives
                    // "name=".
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                // UTF-8 is a charset every Java platform must support, so this is not expected to
                // happen.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private void send(String url, final String method, final RequestParams headers, final String body,
                      final String contentType, final NetRequestListener listener, final String tag) {
        // The URL is redirected on the caller's thread, so a setLocalServer after this call does
        // not move this request.
        final String target = redirect(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = execute(target, method, headers, body, contentType);
                } catch (Exception e) {
                    Logger.warn(TAG, tag + " failed: " + e);
                    // Listeners run on this worker thread, not the caller's; callers that touch UI
                    // post to a Handler first.
                    listener.onError(e);
                    return;
                }
                Logger.debug(TAG, tag + " reply: " + response);
                // onResponse sits outside the try, so an exception it throws does not also reach
                // onError.
                listener.onResponse(response);
            }
        }, "NetRequest-" + tag).start();
    }

    private static String execute(String url, String method, RequestParams headers, String body, String contentType)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 seconds, which surfaces as an IOException
            // through onError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Only a POST with a body writes one; other methods and a null body send no content.
            if ("POST".equals(method) && body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException, so error bodies are never read
            // and the listener sees only the code.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and failure alike, releasing the connection either way.
            conn.disconnect();
        }
    }
}
