/*
 * Holds a list of Product entries, built either from a JSON object's "products" array or from a
 * Parcel, and finds entries by type. The parse method reads one JSON object, turning the
 * "products" array into Products through parseProducts and skipping the values of other fields.
 * writeToParcel and the Parcel constructor form a matched pair in which a leading count comes
 * before the Products. A null list and an empty list count as alike in getProductCount, equals and
 * hashCode, because the Parcel path turns an empty list into null.
 */
package com.dalvolin.common.intf;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 *
 */
public class ProductList implements Parcelable {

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


    /**
     * May be null, which happens when the Parcel constructor reads a count of 0 or less, so every
     * reader checks for null first.
     */
    private final List<Product> products;

    private ProductList(List<Product> products) {
        this.products = products;
    }


    @Nullable
    public static ProductList parse(JsonReader reader) throws IOException {
        ProductList result = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Only a "products" field builds the list; any other field's value is skipped.
            if (result == null && "products".equals(reader.nextName())) {
                result = new ProductList(parseProducts(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Null when the object held no "products" field.
        return result;
    }


    @NonNull
    private static List<Product> parseProducts(JsonReader reader) throws IOException {
        List<Product> result = new ArrayList<>(8);
        reader.beginArray();
        while (reader.hasNext()) {
            // Each Product.parse call must consume exactly one array element for this loop to end
            // at endArray.
            result.add(Product.parse(reader));
        }
        reader.endArray();
        return result;
    }

    @Nullable
    public Product getProductByType(int type) {
        if (products != null) {
            for (Product product : products) {
                if (product.getType() == type) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * 获取产品数量
     *
     * @return 当没有则返回 0, 而不为负数
     */
    public int getProductCount() {
        return products == null ? 0 : products.size();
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
        ProductList that = (ProductList) obj;
        // A null list equals another null or empty list, so a list that was empty before a Parcel
        // round trip still equals its copy.
        if (this.products == null) {
            return that.products == null || that.products.isEmpty();
        } else if (that.products == null) {
            return this.products.isEmpty();
        } else {
            return products.equals(that.products);
        }
    }

    @Override
    public int hashCode() {
        // Null and empty lists hash alike, as equals counts them equal.
        return getProductCount() == 0 ? 0 : products.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (products == null) {
            // -1 marks a null list; the Parcel constructor reads any count of 0 or less as null.
            dest.writeInt(-1);
        } else {
            dest.writeInt(products.size());
            for (Product product : products) {
                product.writeToParcel(dest, flags);
            }
        }
    }

    protected ProductList(@NonNull Parcel in) {
        int size = in.readInt();
        // A count of 0 or -1 gives null, so an empty list reads back as null; for example, a count
        // of 3 reads three Products in the order they were written.
        if (size > 0) {
            products = new ArrayList<>(size);
            for (; size > 0; --size) {
                products.add(new Product(in));
            }
        } else {
            products = null;
        }
    }

}
