/*
 * Queries the app's product list with a GET and turns the response into a ProductList for a
 * ProductCallback. ProductResponseHandler maps the base callback outcome to a result code and an
 * optional list. A non-200 status gives that status with null. A missing, too short or unparseable
 * body gives 500 with null. A successful parse gives 200 with the list, and a request with no
 * response gives -1 with null.
 */
package com.dalvolin.common.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.JsonReader;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.remote.Endpoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 查询商品
 */
public class ProductRequest extends ApiRequest {

    /**
     * 构造函数
     *
     * @param appId    客户端AppId。不可为 null
     * @param endpoint 服务端通信地址。可以为null
     * @param callback 回调对象。不可为 null
     */
    public ProductRequest(@NonNull String appId, @Nullable Endpoint endpoint, @Nullable String token,
                          @NonNull ProductCallback callback) {
        super(appId, endpoint, token, new ProductResponseHandler(callback));
    }

    @Override
    @NonNull
    protected String getPath() {
        return "/api/v1/" + getAppId() + "/products";
    }

    @Override
    protected HttpClient.Method getHttpMethod() {
        return HttpClient.Method.GET;
    }

    @Override
    protected boolean isPlainHttp() {
        // When no Endpoint is given, this request uses https.
        return false;
    }

    private static class ProductResponseHandler implements ApiRequest.ApiCallback {

        @NonNull
        private final ProductCallback callback;

        ProductResponseHandler(@NonNull ProductCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull HttpClient.Result response) {
            if (response.code != 200) {
                this.callback.onResult(response.code, null);
                return;
            }
            // Bodies shorter than 3 bytes are reported as 500 without any attempt to parse them.
            if (response.data == null || response.data.length < 3) {
                this.callback.onResult(500, null);
                return;
            }
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.data)));
            try {
                // A null result means there was no products key; it falls through to the 500
                // below, as parse exceptions do.
                ProductList productList = ProductList.parse(reader);
                if (productList != null) {
                    this.callback.onResult(response.code, productList);
                    return;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The reader is closed on every path, including the early return after a
                // successful parse.
                ObjectUtils.close(reader);
            }
            this.callback.onResult(500, null);
        }

        @Override
        public void onFailure() {
            this.callback.onResult(-1, null);
        }
    }

    /** 商品查询结果回调 */
    public interface ProductCallback {
        /** 请求结束时回调（请求失败时 resultCode 为 -1）。注意，回调将在工作线程中被调用。 */
        @WorkerThread
        void onResult(int resultCode, @Nullable ProductList products);
    }
}
