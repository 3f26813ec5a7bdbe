/*
 * Sends the events EventReporter kept for a type to the log server.
 */
package com.unicom.xiaowo.inner.tools.log.upload;

import android.content.Context;

import com.unicom.xiaowo.inner.core.request.UrlConfig;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.log.report.EventReporter;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    private static LogUploader instance;

    /**
     * The context is not kept; one uploader serves every caller.
     */
    public static synchronized LogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    public void upload(int sdkType) {
        // takeEvents removes the events before the request starts, so each event is sent in at
        // most one upload.
        JSONArray list = EventReporter.takeEvents(sdkType);
        // Nothing kept for the type means no request at all.
        if (list.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("sdkType", sdkType);
            body.put("events", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body {sdkType, events} goes as an application/json POST on NetRequestManager's
        // worker thread, tagged uploadLog in its log lines and thread name.
        NetRequestManager.getInstance().requestWithBody(UrlConfig.getLogServerUrl(sdkType), "POST", body.toString(),
                new NetRequestListener() {
                    @Override
                    public void onError(Exception e) {
                        // Both callbacks run on the worker thread and only log, so nothing waits
                        // on the result.
                        Logger.warn("LogUploader", "log upload failed: " + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.debug("LogUploader", "log upload reply: " + response);
                    }
                }, "uploadLog");
    }
}
