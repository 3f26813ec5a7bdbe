/*
 * Holds one order, a product id and a count, and writes it as one Json object through the
 * JsonSerializable contract.
 */
package com.dalvolin.common.api;

import android.support.annotation.NonNull;
import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;

/** 订单：商品和数量 */
public class Order implements JsonSerializable {

    @NonNull
    public final String productId;

    public final int count;

    public Order(@NonNull String productId, int count) {
        this.productId = productId;
        this.count = count;
    }

    /**
     * Writes {"productId": ..., "count": ...}, the body of an order request.
     */
    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("productId").value(this.productId);
            writer.name("count").value(this.count);
            writer.endObject();
        } catch (Throwable e) {
            // sneakyThrow never returns, and the throw only satisfies the compiler; an IOException
            // from the writer reaches the caller unwrapped even though serialize declares none.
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
