/*
 * Places an order by POSTing the Order, serialized as JSON, to the app's orders path. The caller's
 * OrderCallback is wrapped in OrderResponseHandler, which reduces the base ApiCallback outcome to
 * a single result code. That code is the HTTP status when a response was received, or -1 when the
 * request failed.
 */
package com.dalvolin.common.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.JsonWriter;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.remote.Endpoint;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

/**
 * 下单
 */
public class OrderRequest extends ApiRequest {

    private final Order order;

    public OrderRequest(
            @NonNull String appId,
            @Nullable Endpoint endpoint,
            @NonNull String token,
            @NonNull Order order,
            @NonNull OrderCallback callback) {
        super(appId, endpoint, token, new OrderResponseHandler(callback));
        this.order = order;
    }

    @Override
    protected HttpClient.Method getHttpMethod() {
        return HttpClient.Method.POST;
    }

    @Override
    @NonNull
    protected String getPath() {
        return "/api/v1/" + getAppId() + "/orders";
    }

    @Nullable
    @Override
    protected byte[] getBody() {
        ByteArrayOutputStream output = new ByteArrayOutputStream(256);
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(output));
        this.order.serialize(writer);
        // Closing the writer flushes the characters the OutputStreamWriter has buffered into
        // output; calling toByteArray before that could return incomplete JSON. The bytes use the
        // platform default charset.
        ObjectUtils.close(writer);
        return output.toByteArray();
    }

    private static class OrderResponseHandler implements ApiRequest.ApiCallback {

        @NonNull
        private final OrderCallback callback;

        private OrderResponseHandler(@NonNull OrderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull HttpClient.Result response) {
            // Any status is passed through, including non-2xx codes, and the response body is
            // ignored.
            this.callback.onResult(response.code);
        }

        @Override
        public void onFailure() {
            this.callback.onResult(-1);
        }

    }

    /** 下单结果回调 */
    public interface OrderCallback {
        /** 请求结束时回调（请求失败时 resultCode 为 -1）。注意，回调将在工作线程中被调用。 */
        @WorkerThread
        void onResult(int resultCode);
    }
}
