/*
 * Parses a third-party page's JSON config into a Session and carries it across processes as a
 * Parcelable. parse fills the base Session fields plus type and requestUrl, then rejects configs
 * without a module id or name. cacheUrl and cacheMd5 start empty and are set only through their
 * setters. writeToParcel and the Parcel constructor must keep the same field order after the base
 * class's fields.
 */
package com.tencent.grobot.biz.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionsException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party NB page: its module, the pack to show (type 0: url/md5 given) or the address that
 * names it (other types: requestUrl), and the pack cached from an earlier open.
 */
public class OtherSession extends Session {
    private int type = 0;
    private String requestUrl = "";
    private String cacheUrl = "";
    private String cacheMd5 = "";

    public OtherSession() {
    }

    /**
     * Needs moduleId and moduleName.
     */
    @NonNull
    public static OtherSession parse(String config) throws SessionsException {
        OtherSession ret = new OtherSession();
        try {
            // A config that isn't a JSON object throws here and surfaces as SessionsException with
            // the cause kept.
            JSONObject obj = new JSONObject(config);
            ret.moduleId(obj.optString("moduleId", ""));
            ret.moduleName(obj.optString("moduleName", ""));
            ret.url(obj.optString("url", ""));
            ret.md5(obj.optString("md5", ""));
            ret.params(obj.optString("params", ""));
            ret.type = obj.optInt("type", 0);
            ret.requestUrl = obj.optString("requestUrl", "");
            // Flags are ints where 1 means true. isLandscape and newActivity default to 1, while
            // force and openNB default to 0, so landscape stays on unless the config says
            // {"isLandscape":0}.
            ret.isLandscape(obj.optInt("isLandscape", 1) == 1);
            ret.isNewActivity(obj.optInt("newActivity", 1) == 1);
            ret.isForce(obj.optInt("force", 0) == 1);
            ret.debugNB(obj.optInt("openNB", 0) == 1);
        } catch (JSONException e) {
            throw new SessionsException("bad config", e);
        }
        // Checked after parsing, so well-formed JSON missing either key still fails:
        // {"moduleId":"m"} throws "moduleId/moduleName is empty".
        if (TextUtils.isEmpty(ret.moduleId()) || TextUtils.isEmpty(ret.moduleName())) {
            throw new SessionsException("moduleId/moduleName is empty");
        }
        return ret;
    }

    public int type() {
        return type;
    }

    public String requestUrl() {
        return requestUrl;
    }

    public String cacheUrl() {
        return cacheUrl;
    }

    public void cacheUrl(String cacheUrl) {
        this.cacheUrl = cacheUrl;
    }

    public String cacheMd5() {
        return cacheMd5;
    }

    public void cacheMd5(String cacheMd5) {
        this.cacheMd5 = cacheMd5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(requestUrl);
        dest.writeString(cacheUrl);
        dest.writeString(cacheMd5);
    }

    protected OtherSession(Parcel in) {
        super(in);
        // The read order mirrors writeToParcel exactly. A change to one must be made in the other,
        // or every later field shifts.
        type = in.readInt();
        requestUrl = in.readString();
        cacheUrl = in.readString();
        cacheMd5 = in.readString();
    }

    public static final Parcelable.Creator<OtherSession> CREATOR = new Parcelable.Creator<OtherSession>() {
        @Override
        public OtherSession createFromParcel(Parcel source) {
            return new OtherSession(source);
        }

        @Override
        public OtherSession[] newArray(int size) {
            return new OtherSession[size];
        }
    };
}
