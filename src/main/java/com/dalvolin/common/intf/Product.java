/*
 * Parses a product from a JSON object, writes it to and reads it from a Parcel, and compares
 * products by value. parse leaves a missing field at 0 or null and skips unknown keys.
 * writeToParcel and the Parcel constructor must keep the same field order (type, name, price,
 * payType), or values land in the wrong fields.
 */
package com.dalvolin.common.intf;

import android.os.Parcel;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import java.io.IOException;

import sdk.common.base.IoUtils;

/**
 * 产品: type, name, price (cents), pay type.
 */
public class Product {

    private int type;
    private String name;
    private int price;
    private String payType;

    /**
     * Private, so instances come only from parse or from a Parcel.
     */
    private Product() {
    }

    @NonNull
    public static Product parse(JsonReader reader) throws IOException {
        Product product = new Product();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "type": product.type = reader.nextInt(); break;
                case "name": product.name = reader.nextString(); break;
                case "price": product.price = reader.nextInt(); break;
                case "payType": product.payType = reader.nextString(); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        return product;
    }

    public int getType() {
        return type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeString(payType);
    }

    protected Product(@NonNull Parcel in) {
        type = in.readInt();
        name = in.readString();
        price = in.readInt();
        payType = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Product)) {
            return false;
        }
        Product that = (Product) obj;
        // Strings compare null-safely, so two null names count as equal.
        return type == that.type && price == that.price && IoUtils.equal(name, that.name) && IoUtils.equal(payType, that.payType);
    }

    @Override
    public int hashCode() {
        // Uses only the int fields, which equals also compares, so equal products always share a
        // hash; for example, type 2 with price 100 gives 162.
        return type * 31 + price;
    }

    @Override
    public String toString() {
        return "Product{" + type + ", " + name + ", " + price + ", " + payType + "}";
    }
}
