/*
 * Holds a list of Biz entries describing packages to preload, built either from one set of values
 * by from() or from a JSON array by parse(). from() returns null unless gameId, url and md5 are
 * all non-empty, while parse() skips entries without a gameId and turns JSON syntax errors into
 * IllegalArgumentException. Each Biz is Parcelable, writing and reading its nine strings in one
 * fixed order, and getDirSuffix joins gameId with the optional pageId and oriented.
 */
package com.tencent.grobot.api.preload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.grobot.api.common.ApiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放预加载包信息
 */
public class PreLoadInfo {
    private static final String TAG = "PreLoadSession";

    /**
     * Filled only by this class's factory methods, in input order; may be empty after parse().
     */
    final List<Biz> bizList = new ArrayList<>();

    /**
     * Package-private, so outside this package instances come only from from() or parse().
     */
    PreLoadInfo() {
    }

    @Nullable
    public static PreLoadInfo from(String gameId, String url, String md5, String preloadFontName, String preloadFontUrl) {
        // Only gameId, url and md5 are required; the font values are stored as given, so a null
        // font argument replaces the "" default with null, and pageId, name, id and oriented stay
        // "".
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            Biz biz = new Biz();
            biz.gameId = gameId;
            biz.url = url;
            biz.md5 = md5;
            biz.fontName = preloadFontName;
            biz.fontUrl = preloadFontUrl;

            PreLoadInfo preloadInfo = new PreLoadInfo();
            preloadInfo.bizList.add(biz);
            return preloadInfo;
        }
        // Null signals a missing required value, so callers must check for it.
        return null;
    }


    /**
     * A null or empty string yields a PreLoadInfo with an empty bizList rather than an error,
     * since TextUtils.isEmpty treats both as empty.
     */
    public static PreLoadInfo parse(@NonNull String json) throws IllegalArgumentException {
        PreLoadInfo preLoadInfo = new PreLoadInfo();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray bizArray = new JSONArray(json);
                if (bizArray.length() > 0) {
                    for (int i = 0; i < bizArray.length(); i++) {
                        // optJSONObject gives null for array elements that aren't objects, such as
                        // a number or a string, and those are skipped without logging.
                        JSONObject bizInfo = bizArray.optJSONObject(i);
                        if (bizInfo != null) {
                            Biz biz = new Biz();
                            // Each missing key falls back to "", so every parsed field is
                            // non-null; the JSON keys moduleName, moduleId and package fill name,
                            // id and url.
                            biz.gameId = bizInfo.optString("gameId", "");
                            // gameId is the only key required per entry; an entry without it is
                            // logged with the whole input and skipped, and the loop goes on.
                            if(biz.gameId.isEmpty()){
                                ApiLog.e(TAG, "empty gameId! origin json:"+json);
                                continue;
                            }
                            biz.pageId = bizInfo.optString("pageId", "");
                            biz.name = bizInfo.optString("moduleName", "");
                            biz.id = bizInfo.optString("moduleId", "");
                            biz.url = bizInfo.optString("package", "");
                            biz.md5 = bizInfo.optString("md5", "");
                            biz.oriented = bizInfo.optString("oriented", "");
                            biz.fontName = bizInfo.optString("fontName", "");
                            biz.fontUrl = bizInfo.optString("fontUrl", "");
                            preLoadInfo.bizList.add(biz);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any syntax error, such as text that isn't a JSON array, discards entries already
                // parsed and surfaces with the JSONException as cause.
                ApiLog.d(TAG, "parse, failed" + e);
                throw new IllegalArgumentException("parse json fail", e);
            }
        }
        return preLoadInfo;
    }

    /**
     * One preload entry; fields start as "" so unset values are empty, except where from() or a
     * Parcel supplies null.
     */
    protected final static class Biz implements Parcelable {
        public String name = "";
        public String id = "";
        /**
         * 游戏id
         */
        public String gameId = "";
        /**
         * 游戏页面id
         */
        public String pageId = "";

        public String url = "";
        public String md5 = "";
        
        /**
         * 游戏屏幕的横竖屏模式
         */
        public String oriented = "";

        /**
         * 需要预下载的字体名
         */
        public String fontName = "";

        /**
         * 需要预下载的字体文件下载链接
         */
        public String fontUrl = "";

        private Biz() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or reordering a
         * field must change both, or values land in the wrong fields.
         */
        private Biz(Parcel in) {
            name = in.readString();
            id = in.readString();
            gameId = in.readString();
            pageId = in.readString();
            url = in.readString();
            md5 = in.readString();
            oriented = in.readString();
            fontName = in.readString();
            fontUrl = in.readString();
        }

        /**
         * 游戏id、页面id、oriented的组合
         */
        public String getDirSuffix() {
            // Example: gameId "g1", pageId "p2", oriented "" gives "g1_p2"; with oriented "land"
            // it gives "g1_p2_land". Empty parts add no underscore, while gameId is used as is.
            String result = gameId;
            if (!TextUtils.isEmpty(pageId)) {
                result += "_" + pageId;
            }
            if (!TextUtils.isEmpty(oriented)) {
                result += "_" + oriented;
            }
            return result;
        }

        @Override
        public int describeContents() {
            // The fields are plain strings with no file descriptors, so no content flags are
            // reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(id);
            dest.writeString(gameId);
            dest.writeString(pageId);
            dest.writeString(url);
            dest.writeString(md5);
            dest.writeString(oriented);
            dest.writeString(fontName);
            dest.writeString(fontUrl);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild Biz objects and arrays
         * from a Parcel.
         */
        public static final Parcelable.Creator<Biz> CREATOR
                = new Parcelable.Creator<Biz>() {
            public Biz createFromParcel(Parcel in) {
                return new Biz(in);
            }

            public Biz[] newArray(int size) {
                return new Biz[size];
            }
        };
    }
}
