/*
 * Immutable product record that can be built from a JSON object in an API response or passed
 * between Android components as a Parcelable. parse is the JSON entry point used when reading
 * product lists. writeToParcel and the Parcel constructor must stay in step, since both handle the
 * six fields in the same fixed order. equals compares every field.
 */
package com.dalvolin.common.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.JsonReader;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.utils.JsonHelper;

import java.io.IOException;

/** 商品 */
public class Product implements Parcelable {

    /** 商品Id */
    @NonNull
    public final String productId;

    /** 商品名 */
    public final String productName;

    /** 描述 */
    public final String description;

    /** 价格 */
    public final float price;

    /** 加速天数 */
    public final int accelDays;

    /** 商品标志 */
    public final int flag;

    public Product(
            @NonNull String productId, String productName,
            String description, float price,
            int accelDays, int flag) {
        this.productId = productId;
        this.productName = productName;
        this.description = description;
        this.price = price;
        this.accelDays = accelDays;
        this.flag = flag;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would shift every later value.
     */
    @SuppressWarnings("WeakerAccess")
    protected Product(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.description = in.readString();
        this.price = in.readFloat();
        this.accelDays = in.readInt();
        this.flag = in.readInt();
    }

    /**
     * 解析响应的Json数据。
     *
     * @param reader 代表Json数据的Reader
     * @return 返回一个 Product 对象；若 productId 为空，则返回 null
     */
    @Nullable
    public static Product parse(JsonReader reader) throws IOException {
        // Fields missing from the JSON keep these defaults, so a product without price, accelDays
        // or flag gets 0 for each.
        String productId = null;
        String productName = null;
        String description = null;
        float price = 0;
        int accelDays = 0;
        int flag = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("productId".equals(name)) {
                productId = JsonHelper.readString(reader);
            } else if ("productName".equals(name)) {
                productName = JsonHelper.readString(reader);
            } else if ("description".equals(name)) {
                description = JsonHelper.readString(reader);
            } else if ("price".equals(name)) {
                // The JSON number is read as a double and narrowed to float, so a price such as
                // 9.99 is stored as the nearest float value.
                price = (float) reader.nextDouble();
            } else if ("accelDays".equals(name)) {
                accelDays = reader.nextInt();
            } else if ("flag".equals(name)) {
                flag = reader.nextInt();
            } else {
                // Unknown keys are skipped together with their whole value, so extra fields in the
                // response do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // A missing or empty productId drops the whole entry, and ProductList leaves such entries
        // out.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return new Product(productId, productName, description, price, accelDays, flag);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product o = (Product) obj;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==.
        return this.flag == o.flag
                && accelDays == o.accelDays
                && Float.compare(price, o.price) == 0
                && ObjectUtils.equals(productId, o.productId)
                && ObjectUtils.equals(productName, o.productName)
                && ObjectUtils.equals(description, o.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.description);
        dest.writeFloat(this.price);
        dest.writeInt(this.accelDays);
        dest.writeInt(this.flag);
    }

    /**
     * Parcelable requires this static CREATOR field; its two methods delegate to the Parcel
     * constructor and to plain array allocation.
     */
    @SuppressWarnings("unused")
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
