/*
 * Sends an empty POST that counts one event under a counter name for a client, on the shared
 * ThreadPool executor. It reports through a callback whether the server answered 201. The
 * constructor is private, so start() is the only way in.
 */
package com.dalvolin.common.remote;

import android.os.AsyncTask;

import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.ThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CounterReportTask extends AsyncTask<CounterReportTask.Callback, Void, Boolean> {

    private final String clientId;
    private final Endpoint endpoint;
    private final String counterName;
    
    private CounterReportTask(String clientId, Endpoint endpoint, String counterName) {
        this.clientId = clientId;
        this.endpoint = endpoint;
        this.counterName = counterName;
    }

    public static void start(String clientId, Endpoint endpoint, String counterName, Callback callback) {
        // 只沿用 endpoint 的 host 和 port
        Endpoint newEndpoint = new Endpoint(null, endpoint.host, endpoint.port);
        // The callback travels as the execute argument, and sendCounter reads it as callbacks[0].
        new CounterReportTask(clientId, newEndpoint, counterName).executeOnExecutor(ThreadPool.getExecutor(), callback);
    }

    @Override
    protected Boolean doInBackground(Callback... params) {
        return sendCounter(params);
    }

    protected Boolean sendCounter(Callback... callbacks) {
        Boolean result;
        HttpClient client = new HttpClient(3000, 3000);
        try {
            // Path is /api/v1/{clientId}/counters/{counterName}, with both values inserted as
            // given.
            URL url = new URL(endpoint.protocol, endpoint.host, endpoint.port, "/api/v1/" + clientId + "/counters/" + counterName);
            HttpURLConnection conn = client.createConnection(url, HttpClient.Method.POST, HttpClient.ContentType.JSON.value);
            HttpClient.Result response = HttpClient.sendWithBody(conn, null);
            // Only 201 counts as success; any other code, or an exception, gives false.
            result = response.code == 201;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = false;
        }
        // The callback runs on the background thread before onPostExecute, and a null callback
        // here throws outside the try block.
        Callback callback = callbacks[0];
        callback.onResult(result);
        return result;
    }

    public interface Callback {

        void onResult(boolean result);

    }
}
