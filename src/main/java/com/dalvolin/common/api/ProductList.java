/*
 * Holds the products returned by the product query, parsed from the response JSON and searchable
 * by flag, and can travel through a Parcel. parse reads the top-level object and hands the
 * products array to parseProducts, which calls Product.parse for each element. The internal list
 * may be null when built from a Parcel, and findByFlag, equals and writeToParcel each handle that
 * case.
 */
package com.dalvolin.common.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 商品列表 */
public class ProductList implements Parcelable {

    private final List<Product> products;

    private ProductList(List<Product> products) {
        this.products = products;
    }

    @SuppressWarnings("WeakerAccess")
    protected ProductList(Parcel in) {
        int len = in.readInt();
        List<Product> list = null;
        // A stored length of 0 or -1 both leave products null, so an empty list comes back from a
        // Parcel as null.
        if (len > 0) {
            list = new ArrayList<>(len);
            while (len-- > 0) {
                // Each Product reads its own fields in turn; no separator is written between
                // items.
                list.add(new Product(in));
            }
        }
        this.products = list;
    }

    /**
     * 解析响应的Json数据。
     *
     * @param reader 代表Json数据的Reader
     * @return 返回一个 ProductList 对象；若数据中没有 products 字段，则返回 null
     */
    @Nullable
    public static ProductList parse(JsonReader reader) throws IOException {
        // The result stays null if the object has no products key, and ProductRequest then reports
        // 500.
        ProductList result = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (result == null && "products".equals(reader.nextName())) {
                List<Product> list = parseProducts(reader);
                result = new ProductList(list);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    private static List<Product> parseProducts(JsonReader reader) throws IOException {
        List<Product> result = new ArrayList<>(8);
        reader.beginArray();
        Product product;
        while (reader.hasNext()) {
            product = Product.parse(reader);
            // An entry without a productId parses to null and is left out.
            if (product != null) {
                result.add(product);
            }
        }
        reader.endArray();
        return result;
    }

    @Nullable
    public Product findByFlag(int flag) {
        if (products != null) {
            for (Product p : products) {
                // The first matching product in response order wins; later products with the same
                // flag are ignored.
                if (p.flag == flag) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProductList)) {
            return false;
        }
        ProductList o = (ProductList) obj;
        // A null list counts as equal to an empty one, matching the Parcel round trip in which an
        // empty list comes back as null.
        if (products == null) {
            return o.products == null || o.products.isEmpty();
        }
        if (o.products == null) {
            return products.isEmpty();
        }
        return products.equals(o.products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (products == null) {
            // -1 marks a null list, and the Parcel constructor reads any length of 0 or less as
            // null.
            dest.writeInt(-1);
        } else {
            dest.writeInt(products.size());
            for (Product product : products) {
                product.writeToParcel(dest, flags);
            }
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<ProductList> CREATOR = new Creator<ProductList>() {
        @Override
        public ProductList createFromParcel(Parcel in) {
            return new ProductList(in);
        }

        @Override
        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };

}
