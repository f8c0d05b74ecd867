/*
 * Holds the parameters of one XY robot session, read from a JSON string by parse. It adds login
 * and MSDK fields to XYBaseSession. The session is valid only when gameId and openid are both
 * non-empty. From its fields it builds a fresh XYUserInfo and XYLoginInfo on each call. In
 * loginInfo, the QQ and WeChat flags and the MSDK version pick the ticket type, and the ticket
 * type picks which credentials are copied. It is Parcelable. writeToParcel and the Parcel
 * constructor must handle the subclass fields in the same order, after the base class's own data.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.grobot.biz.SessionsException;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XYSession extends XYBaseSession {
    private static final String TAG = "XYSession";
    @NonNull
    private String openid = "";//被签名的itopOpenId

    /**
     * Read as an int from the "timeStamp" key; it is copied into login info only for ticket types
     * other than 6.
     */
    private int timestamp;//签名时间戳

    private int shareVoice = 0;//是否支持分享语音

    private int sceneCode = 0;//进入渠道号

    private int heroId = 0;//英雄id

    private int msdkChannelId = 0;//渠道id

    private int msdkGameId = 0;//msdk游戏id

    @NonNull
    private String msdkSigKey = "";//msdk签名

    @NonNull
    private String msdkToken = ""; //msdk的票据

    private int msdkVer = 0;  //msdk的版本号

    private boolean isQQLogin = false;//是否qq登录

    private boolean isWXLogin = false;//是否wx登录

    @NonNull
    private String greeting = "";

    /**
     * Overrides the base check; show falls back to a GCloud parse when this returns false.
     */
    @Override
    public boolean checkValuePassed() {
        return !TextUtils.isEmpty(gameId()) && !TextUtils.isEmpty(openid());
    }

    @Override
    @NonNull
    public XYUserInfo userInfo() {
        XYUserInfo userInfo = new XYUserInfo();
        // The int MSDK game id is stored as text, so an unset id becomes "0".
        userInfo.msdkGameId = String.valueOf(msdkGameId());
        userInfo.gameId = gameId();
        userInfo.partitionId = partitionId();
        userInfo.roleId = roleId();
        userInfo.systemId = systemId();
        userInfo.platId = platId();
        userInfo.areaId = areaId();
        userInfo.hreadUrlStr = headerUrlStr();
        userInfo.userName = userName();
        userInfo.gameCode = gameCode();
        userInfo.question = question();
        userInfo.ext = ext();
        userInfo.scene = scene();
        return userInfo;
    }

    @Override
    @NonNull
    public XYLoginInfo loginInfo() {
        XYLoginInfo loginInfo = new XYLoginInfo();
        loginInfo.appId = appid();
        loginInfo.token = accessToken();
        loginInfo.sig = sig();
        loginInfo.loginType = loginType();
        loginInfo.enc = enc();

        // QQ wins over WeChat when both flags are set. With neither set, the ticket type is 6, or
        // 3 when msdkVer is 3; for example msdkVer 3 gives 3 and msdkVer 5 gives 6.
        if (isQQLogin()) {
            loginInfo.ticketType = 1;
        } else if (isWXLogin()) {
            loginInfo.ticketType = 2;
        } else {
            loginInfo.ticketType = 6;
            if (3 == msdkVer()) {
                loginInfo.ticketType = 3;
            }
        }
        loginInfo.openId = openid();
        loginInfo.source = source();

        // Only type 6 receives the MSDK game id, channel, token and sig key; every other type,
        // including 3, gets enc, openId and timestamp instead.
        if (loginInfo.ticketType == 6) {
            loginInfo.msdkGameId = msdkGameId();
            loginInfo.msdkChannelId = msdkChannelId();
            loginInfo.msdkToken = msdkToken();
            loginInfo.msdkSigKey = msdkSigKey();
        } else {
            loginInfo.enc = enc();
            loginInfo.openId = openid();
            loginInfo.timestamp = timestamp();
        }
        return loginInfo;
    }

    @Override
    @NonNull
    public String openid() {
        return openid;
    }

    public int timestamp() {
        return timestamp;
    }

    public int shareVoice() {
        return this.shareVoice;
    }

    public int sceneCode() {
        return this.sceneCode;
    }

    public int heroId() {
        return this.heroId;
    }

    @NonNull
    public String msdkToken() {
        return this.msdkToken;
    }

    public int msdkChannelId() {
        return this.msdkChannelId;
    }

    public int msdkGameId() {
        return msdkGameId;
    }

    public int msdkVer() {
        return this.msdkVer;
    }

    @NonNull
    public String msdkSigKey() {
        return this.msdkSigKey;
    }

    public boolean isQQLogin() {
        return this.isQQLogin;
    }

    public boolean isWXLogin() {
        return this.isWXLogin;
    }

    @NonNull
    public String greeting() {
        return greeting;
    }

    /**
     * Builds a session field by field from the JSON and returns it even when the text is not valid
     * JSON; such a session then fails checkValuePassed because gameId and openid stay empty.
     */
    @NonNull
    public static XYSession parse(@NonNull final String json) throws SessionsException {
        final XYSession ret = new XYSession();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // isNull is true both for absent keys and for explicit JSON null, so either leaves the
            // field at its default.
            if (!jsonObject.isNull("gameId")) {
                ret.gameId = jsonObject.optString("gameId", "");
            }
            if (!jsonObject.isNull("platId")) {
                ret.platId = jsonObject.optInt("platId");
            }
            if (!jsonObject.isNull("systemId")) {
                // The fallback 1 applies only when the key is present but its value cannot be read
                // as an int.
                ret.systemId = jsonObject.optInt("systemId", 1);
            }
            if (!jsonObject.isNull("areaId")) {
                ret.areaId = jsonObject.optInt("areaId");
            }
            if (!jsonObject.isNull("partitionId")) {
                ret.partitionId = jsonObject.optString("partitionId", "");
            }
            if (!jsonObject.isNull("roleId")) {
                ret.roleId = jsonObject.optString("roleId", "");
            }
            if (!jsonObject.isNull("sig")) {
                ret.sig = jsonObject.optString("sig", "");
            }
            if (!jsonObject.isNull("appId")) {
                ret.appid = jsonObject.optString("appId", "");
            }
            if (!jsonObject.isNull("openId")) {
                ret.openid = jsonObject.optString("openId", "");
            }
            if (!jsonObject.isNull("timeStamp")) {
                ret.timestamp = jsonObject.optInt("timeStamp");
            }
            if (!jsonObject.isNull("msdkEncodeParam")) {
                ret.msdkEncodeParam = jsonObject.optString("msdkEncodeParam", "");
            }
            if (!jsonObject.isNull("headerUrlStr")) {
                ret.headerUrlStr = jsonObject.optString("headerUrlStr", "");
            }
            if (!jsonObject.isNull("question")) {
                ret.question = jsonObject.optString("question", "");
            }
            if (!jsonObject.isNull("enc")) {
                ret.enc = jsonObject.optInt("enc");
            }
            if (!jsonObject.isNull("loginType")) {
                ret.loginType = jsonObject.optInt("loginType");
            }
            if (!jsonObject.isNull("accessToken")) {
                ret.accessToken = jsonObject.optString("accessToken", "");
            }
            if (!jsonObject.isNull("gameCode")) {
                ret.gameCode = jsonObject.optString("gameCode", "");
            }
            if (!jsonObject.isNull("shareVoice")) {
                ret.shareVoice = jsonObject.optInt("shareVoice");
            }
            if (!jsonObject.isNull("debug")) {
                ret.debug = jsonObject.optInt("debug");
            }
            if (!jsonObject.isNull("debugLog")) {
                ret.debugLog = jsonObject.optInt("debugLog");
            }
            if (!jsonObject.isNull("openNB")) {
                // The external key "openNB" drives the debugNB flag, and only the value 1 enables
                // it.
                ret.debugNB(jsonObject.optInt("openNB") == 1);
            }
            if (!jsonObject.isNull("sceneCode")) {
                ret.sceneCode = jsonObject.optInt("sceneCode");
            }
            if (!jsonObject.isNull("heroId")) {
                ret.heroId = jsonObject.optInt("heroId");
            }
            if (!jsonObject.isNull("ext")) {
                ret.ext = jsonObject.optString("ext", "");
            }
            if (!jsonObject.isNull("scene")) {
                ret.scene = jsonObject.optString("scene", "");
            }
            if (!jsonObject.isNull("msdkGameId")) {
                ret.msdkGameId = jsonObject.optInt("msdkGameId");
            }
            if (!jsonObject.isNull("channelId")) {
                // Several keys differ from their fields: "channelId" fills msdkChannelId and
                // "token" fills msdkToken.
                ret.msdkChannelId = jsonObject.optInt("channelId");
            }
            if (!jsonObject.isNull("token")) {
                ret.msdkToken = jsonObject.optString("token", "");
            }
            if (!jsonObject.isNull("msdkSigKey")) {
                ret.msdkSigKey = jsonObject.optString("msdkSigKey", "");
            }
            if (!jsonObject.isNull("msdkVer")) {
                ret.msdkVer = jsonObject.optInt("msdkVer");
            }
            if (!jsonObject.isNull("qqLogin")) {
                // The login flags turn on only for the int value 1; 0, 2 or non-numeric values
                // leave them false.
                ret.isQQLogin = jsonObject.optInt("qqLogin") == 1;
            }
            if (!jsonObject.isNull("wxLogin")) {
                ret.isWXLogin = jsonObject.optInt("wxLogin") == 1;
            }

            if (!jsonObject.isNull("newActivity")) {
                ret.isNewActivity(jsonObject.optInt("newActivity") == 1);
            }

            if (!jsonObject.isNull("greeting")) {
                ret.greeting = jsonObject.optString("greeting", "");
            }

            // An oriented of "hz" sets landscape and "vt" sets portrait; any other non-empty value
            // is kept as oriented but leaves orientation unchanged.
            if (!jsonObject.isNull("oriented")) {
                String oriented = jsonObject.optString("oriented", "");
                ret.oriented(oriented);
                if (!TextUtils.isEmpty(oriented)) {
                    if ("hz".equals(oriented)) {
                        ret.isLandscape(true);
                    } else if ("vt".equals(oriented)) {
                        ret.isLandscape(false);
                    }
                }
            }

            // Read after "oriented", so an explicit isLandscape wins. For example, oriented "hz"
            // together with isLandscape 0 ends up as portrait.
            if (!jsonObject.isNull("isLandscape")) {
                ret.isLandscape(jsonObject.optInt("isLandscape") == 1);
            }

            if (!jsonObject.isNull("msdkEnv")) {
                ret.msdkEnv = jsonObject.optInt("msdkEnv");
            }

            if (!jsonObject.isNull("notbs")) {
                // The "notbs" key feeds tbsDisable, which XYBusiness passes to WebViews.init.
                ret.tbsDisable = jsonObject.optInt("notbs", 0);
            }

            if (!jsonObject.isNull("serverEnv")) {
                ret.serverEnv = jsonObject.optString("serverEnv", "");
            }
        } catch (JSONException e) {
            TLog.d(TAG, "parse failed." + e);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "XYSession{" +
                "openid='" + openid + '\'' +
                ", timestamp=" + timestamp +
                ", shareVoice=" + shareVoice +
                ", sceneCode=" + sceneCode +
                ", heroId=" + heroId +
                ", msdkChannelId=" + msdkChannelId +
                ", msdkGameId=" + msdkGameId +
                ", msdkSigKey='" + msdkSigKey + '\'' +
                ", msdkToken='" + msdkToken + '\'' +
                ", msdkVer=" + msdkVer +
                ", isQQLogin=" + isQQLogin +
                ", isWXLogin=" + isWXLogin +
                ", greeting='" + greeting + '\'' +
                "} " + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first; the Parcel constructor calls super(in) first so the reads
        // line up with these writes.
        super.writeToParcel(dest, flags);
        dest.writeString(this.openid);
        dest.writeInt(this.timestamp);
        dest.writeInt(this.shareVoice);
        dest.writeInt(this.sceneCode);
        dest.writeInt(this.heroId);
        dest.writeInt(this.msdkChannelId);
        dest.writeInt(this.msdkGameId);
        dest.writeString(this.msdkSigKey);
        dest.writeString(this.msdkToken);
        dest.writeInt(this.msdkVer);
        // Booleans travel as ints 1 and 0 and are read back by comparing with 1.
        dest.writeInt(this.isQQLogin ? 1 : 0);
        dest.writeInt(this.isWXLogin ? 1 : 0);
        dest.writeString(this.greeting);
    }

    /**
     * Used by parse; every field starts at its empty-string or zero default.
     */
    public XYSession() {
    }

    public XYSession(Parcel in) {
        super(in);
        this.openid = in.readString();
        this.timestamp = in.readInt();
        this.shareVoice = in.readInt();
        this.sceneCode = in.readInt();
        this.heroId = in.readInt();
        this.msdkChannelId = in.readInt();
        this.msdkGameId = in.readInt();
        this.msdkSigKey = in.readString();
        this.msdkToken = in.readString();
        this.msdkVer = in.readInt();
        this.isQQLogin = in.readInt() == 1;
        this.isWXLogin = in.readInt() == 1;
        this.greeting = in.readString();
    }

    /**
     * Android uses this creator to rebuild sessions passed through a Parcel, via the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<XYSession> CREATOR = new Parcelable.Creator<XYSession>() {
        @Override
        public XYSession createFromParcel(Parcel source) {
            return new XYSession(source);
        }

        @Override
        public XYSession[] newArray(int size) {
            return new XYSession[size];
        }
    };
}
