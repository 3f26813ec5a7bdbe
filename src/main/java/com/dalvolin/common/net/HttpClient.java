package com.dalvolin.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求的辅助类：按给定的超时建立连接，发送请求并读取响应
 */
public class HttpClient {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public enum ContentType {
        JSON("application/json; charset=utf-8");

        public final String value;

        ContentType(String value) {
            this.value = value;
        }
    }

    /**
     * 响应：状态码和消息体
     */
    public static class Result {
        public final int code;
        /**
         * The body bytes, from the error stream for codes of 400 and over; empty when there is none.
         */
        public final byte[] data;

        public Result(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    private final int connectTimeout;
    private final int readTimeout;

    /**
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读超时（毫秒）
     */
    public HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Opens a connection that is not connected yet, so the caller may still add headers. A null
     * contentType sends no Content-Type.
     */
    public HttpURLConnection createConnection(URL url, Method method, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.name());
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }

    /**
     * Sends the request without a body and reads the response. The connection stays open for its
     * headers.
     */
    public static Result send(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return new Result(code, out.toByteArray());
    }

    /**
     * Sends body (null sends an empty body) and reads the response.
     */
    public static Result sendWithBody(HttpURLConnection conn, byte[] body) throws IOException {
        byte[] data = body == null ? new byte[0] : body;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return send(conn);
    }
}
