/*
 * Immutable value made of a user id, a token and an app id, any of which may be null, that can be
 * written as a JSON object and passed through a Parcel. For the Parcel, a pair of helpers writes
 * an int marker before each string, -1 for null and 0 otherwise, and the Parcel constructor must
 * read the fields in the order writeToParcel writes them: userId, token, appId. equals compares
 * all three fields through IoUtils.equal, hashCode hashes the same three, and toString masks every
 * field.
 */
package com.dalvolin.common.intf;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Objects;

import sdk.common.base.IoUtils;
import sdk.common.base.JsonWritable;
import sdk.common.base.util.JsonUtils;
import sdk.common.base.util.StringUtils;

public class UserInfo implements JsonWritable, Parcelable {

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private final String userId;
    private final String token;
    private final String appId;

    private static String readNullableString(Parcel parcel) {
        // Reads the marker first: -1 means null and no string follows, while any other value means
        // a string follows.
        return (-1 == parcel.readInt()) ? null : parcel.readString();
    }

    private static void writeNullableString(Parcel parcel, String value) {
        if (value == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(value);
        }
    }

    @Override
    public void writeToJson(JsonWriter writer) throws IOException {
        // Field names and order are fixed as userId, token, appId, matching the getters.
        writer.beginObject();
        JsonUtils.writeField(writer, "userId", this.userId);
        JsonUtils.writeField(writer, "token", this.token);
        JsonUtils.writeField(writer, "appId", this.appId);
        writer.endObject();
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo(String userId, String token, String appId) {
        this.userId = userId;
        this.token = token;
        this.appId = appId;
    }

    private UserInfo(Parcel in) {
        this.userId = readNullableString(in);
        this.token = readNullableString(in);
        this.appId = readNullableString(in);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        UserInfo that = (UserInfo)obj;
        return IoUtils.equal(this.userId, that.userId)
            && IoUtils.equal(this.token, that.token)
            && IoUtils.equal(this.appId, that.appId);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so null fields hash without error, and it covers the same
        // fields equals compares.
        return Objects.hash(userId, token, appId);
    }

    @Override
    public String toString() {
        return String.format("[UserInfo: %s, %s, %s]",
            StringUtils.mask(userId), StringUtils.mask(token), StringUtils.mask(appId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableString(dest, userId);
        writeNullableString(dest, token);
        writeNullableString(dest, appId);
    }

}
