/*
 * Value object for one pack's download url, digests, file name and version, built from the data
 * object of a pack query; two packs count as the same when their url digest and version match.
 */
package com.tencent.grobot.pack;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A page pack as the pack server names it.
 */
public class PackageInfo {
    public String downloadUrl = "";
    public String fileMD5 = "";
    public String fileName = "";
    public String urlMD5 = "";
    public String versionNo = "";

    /**
     * Missing keys become empty strings, so fields are never null after parsing.
     */
    static PackageInfo from(JSONObject data) {
        PackageInfo info = new PackageInfo();
        info.downloadUrl = data.optString("downloadUrl", "");
        info.fileMD5 = data.optString("fileMD5", "");
        info.fileName = data.optString("fileName", "");
        info.urlMD5 = data.optString("urlMD5", "");
        info.versionNo = data.optString("versionNo", "");
        return info;
    }

    /**
     * The same pack: same url digest and version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackageInfo)) {
            return false;
        }
        PackageInfo other = (PackageInfo) o;
        // downloadUrl, fileMD5 and fileName are ignored, so a pack with a new file but the same
        // digest and version counts as equal. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(urlMD5, other.urlMD5) && TextUtils.equals(versionNo, other.versionNo);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal packs hash alike: digest "a" with
        // version "3" hashes the string "a/3".
        return (urlMD5 + "/" + versionNo).hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "PackageInfo{" + downloadUrl + ", md5=" + fileMD5 + ", v=" + versionNo + "}";
    }
}
