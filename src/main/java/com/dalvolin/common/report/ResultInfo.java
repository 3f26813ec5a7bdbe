/*
 * Reads a server reply holding resultCode and errorInfo from a stream into an immutable pair,
 * ignoring any other keys. parse owns the reader it creates and closes it when parsing ends,
 * whether normally or by exception.
 */
package com.dalvolin.common.report;

import android.util.JsonReader;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.utils.JsonHelper;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 服务端返回的结果码和错误信息
 */
class ResultInfo
{
    public final int resultCode;
    public final String errorInfo;

    private ResultInfo(int resultCode, String errorInfo)
    {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
    }

    public static ResultInfo parse(InputStream inputStream)
    {
        // The stream is decoded with the platform default charset, since no charset is passed to
        // InputStreamReader.
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        try {
            return parseResult(reader);
        } finally {
            ObjectUtils.closeQuietly(reader);
        }
    }

    private static ResultInfo parseResult(JsonReader reader)
    {
        try {
            // A reply without resultCode yields 0, and one without errorInfo yields null.
            int resultCode = 0;
            String errorInfo = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("resultCode".equals(name)) {
                    resultCode = reader.nextInt();
                } else if ("errorInfo".equals(name)) {
                    errorInfo = JsonHelper.readString(reader);
                } else {
                    // skipValue consumes a whole unknown value, nested objects included, so extra
                    // server fields do not break parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new ResultInfo(resultCode, errorInfo);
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
