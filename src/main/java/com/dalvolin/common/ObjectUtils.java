package com.dalvolin.common;

import android.os.Process;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 常用的对象工具方法
 */
public final class ObjectUtils {

    /**
     * Uids repeat for each device user in blocks of this size.
     */
    private static final int PER_USER_RANGE = 100000;

    private ObjectUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Closes c if it is not null; a failure is printed, not thrown.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes c if it is not null and ignores any failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // quietly
            }
        }
    }

    /**
     * Whether uid belongs to an installed application (not to the system), for any device user.
     */
    public static boolean isAppUid(int uid) {
        int appId = uid % PER_USER_RANGE;
        return appId >= Process.FIRST_APPLICATION_UID && appId <= Process.LAST_APPLICATION_UID;
    }

    /**
     * URL-encodes value (UTF-8) for a query parameter; null gives "".
     */
    public static String toUrlParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
