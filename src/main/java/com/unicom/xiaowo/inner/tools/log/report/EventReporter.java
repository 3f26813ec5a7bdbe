/*
 * Keeps the SDK's events per type (auth failures, order results, statuses) until LogUploader
 * sends them to the log server.
 */
package com.unicom.xiaowo.inner.tools.log.report;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Events per sdkType, in the order they were added; every access goes through the synchronized
     * static methods, so the array is guarded by the class lock.
     */
    private static final SparseArray<JSONArray> events = new SparseArray<>();

    private static synchronized void add(int sdkType, String event, Object... pairs) {
        JSONObject item = new JSONObject();
        try {
            item.put("event", event);
            item.put("time", System.currentTimeMillis());
            // Reads pairs as name then value; an odd trailing element is dropped, e.g. ("status",
            // 3, "des") stores only status.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                item.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // If a put fails, the event is still kept with the fields put so far.
            e.printStackTrace();
        }
        // The array for a type is made on its first event.
        if (events.get(sdkType) == null) {
            events.put(sdkType, new JSONArray());
        }
        events.get(sdkType).put(item);
    }

    /**
     * Hands the kept events of the type to the uploader and forgets them.
     */
    public static synchronized JSONArray takeEvents(int sdkType) {
        JSONArray list = events.get(sdkType);
        events.remove(sdkType);
        // Removing before returning means each event is handed out once; a type with no events
        // yields a new empty array, never null.
        return list == null ? new JSONArray() : list;
    }

    public static void reportAuthFailure(int sdkType, Context context, String eventId, int status, String des) {
        add(sdkType, "authFailure", "eventId", eventId, "status", status, "des", des);
    }

    public static void reportEvent(int sdkType, Context context, String eventId, String name, int value) {
        // Here the caller's name becomes the event field, so these events are told apart by name
        // rather than by a fixed label.
        add(sdkType, name, "eventId", eventId, "value", value);
    }

    public static void reportStatus(int sdkType, Context context, int errorCode, int errorType) {
        add(sdkType, "status", "errorCode", errorCode, "errorType", errorType);
    }

    public static void reportOrderResult(int sdkType, Context context, int orderType, int resCode, String phoneNumber, String idKey) {
        add(sdkType, "orderResult", "orderType", orderType, "resCode", resCode);
    }

    public static void reportResult(int sdkType, Context context, String rescode, int status, String des) {
        add(sdkType, "authResult", "rescode", rescode, "status", status, "des", des);
    }

    public static void reportState(int sdkType, Context context, int state) {
        add(sdkType, "state", "state", state);
    }
}
