/*
 * Runs a two-step ordering flow synchronously on the calling thread. It looks up the product list,
 * picks the product whose flag is 3, then places an order for that product. Each outcome is
 * reported through TaskCallback.onStep with the stage that ended the run and its status code. The
 * chosen productId is kept in a static field shared by every OrderTask, so later runs skip the
 * product lookup.
 */
package com.dalvolin.common.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalvolin.common.remote.Endpoint;

public class OrderTask implements Runnable {

    private final @NonNull String userId;
    private final @Nullable Endpoint endpoint;
    private final @NonNull String token;
    private final @NonNull TaskCallback listener;

    @Nullable
    private static String cachedProductId = null;

    public interface TaskCallback {
        enum Stage {PRODUCTS, ORDER}
        @WorkerThread
        void onStep(Stage stage, int httpStatusCode);
    }

    public OrderTask(@NonNull String userId, @Nullable Endpoint endpoint, @NonNull String token, @NonNull TaskCallback listener) {
        this.userId = userId;
        this.endpoint = endpoint;
        this.token = token;
        this.listener = listener;
    }

    @Override
    @WorkerThread
    public void run() {
        if (cachedProductId == null) {
            ProductResultHolder productResult = new ProductResultHolder();
            // userId is passed as the appId argument, so it fills the appId segment of the request
            // path. The request runs inline, so productResult is filled in before the next line
            // reads it.
            new ProductRequest(this.userId, this.endpoint, this.token, productResult).run();
            if (productResult.resultCode != 200) {
                this.listener.onStep(TaskCallback.Stage.PRODUCTS, productResult.resultCode);
                return;
            }
            Product product = productResult.products.findByFlag(3);
            if (product == null) {
                // A successful list with no flag-3 product is reported as 500. Nothing is cached
                // in that case, so the next run queries the products again.
                this.listener.onStep(TaskCallback.Stage.PRODUCTS, 500);
                return;
            }
            cachedProductId = product.productId;
        }

        final Order order = new Order(cachedProductId, 1);
        final OrderResultHolder orderResult = new OrderResultHolder();
        new OrderRequest(this.userId, this.endpoint, this.token, order, orderResult).run();
        this.listener.onStep(TaskCallback.Stage.ORDER, orderResult.resultCode);
    }

    private static class ProductResultHolder implements ProductRequest.ProductCallback {
        ProductList products;
        int resultCode = -1;

        @Override
        @WorkerThread
        public void onResult(int resultCode, ProductList products) {
            this.resultCode = resultCode;
            this.products = products;
        }
    }

    private static class OrderResultHolder implements OrderRequest.OrderCallback {
        int resultCode = -1;

        @Override
        @WorkerThread
        public void onResult(int resultCode) {
            this.resultCode = resultCode;
        }
    }
}
