/*
 * Parses the server's reply to a successful acceleration request into an immutable record of
 * result code, error text, session and acceleration IDs, carrier name and code, and point vendor.
 * parseBytes wraps a raw response body in a reader and hands it to parse, which reads a single
 * JSON object key by key. Any read or format error escapes unwrapped through sneakyThrow.
 */
package com.dalvolin.common.report;

import android.util.JsonReader;

import com.dalvolin.common.utils.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * 加速成功后，返回的会话信息
 */
class SessionInfo
{
    public final int resultCode;
    public final String errorInfo;

    /**
     * 加速服务端生成的加速会话唯一标识
     */
    public final String sessionId;

    /**
     * 加速ID
     */
    public final String speedingId;

    /**
     * 运营商
     */
    public final String operator;

    /**
     * 运营商编码
     */
    public final String operatorCode;

    /**
     * 加速点服务商
     */
    public final String vendor;

    private SessionInfo(int resultCode, String errorInfo, String sessionId, String speedingId,
                        String operator, String operatorCode, String vendor)
    {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.sessionId = sessionId;
        this.speedingId = speedingId;
        this.operator = operator;
        this.operatorCode = operatorCode;
        this.vendor = vendor;
    }

    public static SessionInfo parseBytes(byte[] body)
    {
        // The bytes are decoded with the platform default charset, since InputStreamReader is
        // given none.
        return parse(new JsonReader(new InputStreamReader(new ByteArrayInputStream(body))));
    }

    /**
     * Expects the reader to be positioned at the start of an object and leaves it just past that
     * object's end, so it can also work on a reader the caller owns. Keys may arrive in any order,
     * and a repeated key keeps its last value.
     */
    public static SessionInfo parse(JsonReader reader)
    {
        try {
            String errorInfo = null;
            String sessionId = null;
            String speedingId = null;
            String operator = null;
            String operatorCode = null;
            String vendor = null;
            // Absent keys keep these defaults: 0 for resultCode and null for each string.
            int resultCode = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("resultCode".equals(name)) {
                    resultCode = reader.nextInt();
                } else if ("errorInfo".equals(name)) {
                    errorInfo = JsonHelper.readString(reader);
                } else if ("sessionId".equals(name)) {
                    sessionId = JsonHelper.readString(reader);
                } else if ("speedingId".equals(name)) {
                    speedingId = JsonHelper.readString(reader);
                } else if ("operator".equals(name)) {
                    operator = JsonHelper.readString(reader);
                } else if ("operatorCode".equals(name)) {
                    operatorCode = JsonHelper.readString(reader);
                } else if ("vendor".equals(name)) {
                    vendor = JsonHelper.readString(reader);
                } else {
                    // Unrecognised keys are skipped whole, so extra fields in the reply are
                    // tolerated.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new SessionInfo(resultCode, errorInfo, sessionId, speedingId,
                    operator, operatorCode, vendor);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 不经包装地重新抛出异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
