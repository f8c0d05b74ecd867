/*
 * Holds the parameters of one session and builds login and user info from them. parse reads known
 * keys from a JSON string and applies each key only when it is present and not null. For several
 * identity keys it falls back to MSDKIniConfig values and the static MSDKAccount.sAccount, so
 * those must be loaded first. A session passes checkValuePassed only with a gameId and an itop
 * open id, and openid() returns that itop open id. loginInfo picks one of two ticket types by
 * itopGameId, and the itop fields travel through a Parcel after the superclass fields.
 */
package com.tencent.grobot.biz.gcloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.account.MSDKIniConfig;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYLoginInfo;
import com.tencent.grobot.biz.xy.XYUserInfo;
import com.tencent.grobot.gcloud.account.MSDKAccount;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GCloudSession extends XYBaseSession {

    private static final String TAG = "GCloudSession";
    /**
     * Rebuilds sessions from a Parcel through the Parcel constructor at the end of the class.
     */
    public static final Parcelable.Creator<GCloudSession> CREATOR = new Parcelable.Creator<GCloudSession>() {
        @Override
        public GCloudSession createFromParcel(Parcel source) {
            return new GCloudSession(source);
        }

        @Override
        public GCloudSession[] newArray(int size) {
            return new GCloudSession[size];
        }
    };
    /*****************the special field of GCloud************/
    private int itopGameId = 0;

    /**
     * Stays empty unless the JSON or MSDKIniConfig.gameKey() supplies it; it is sent as msdkSigKey
     * only for ticket type 6.
     */
    private String itopSigKey = "";

    /**
     * Returned by openid() and required to be non-empty by checkValuePassed.
     */
    private String itopOpenId = "";

    /**
     * Goes out as msdkToken for ticket type 6 and replaces the login token for ticket type 3.
     */
    private String itopToken = "";

    /**
     * Read from the "voiceType" key, carried through the Parcel and exposed by voiceType().
     */
    private String voiceType = "";

    public GCloudSession() {
    }

    /**
     * Returns the itop open id in place of the inherited one, so GCloudBusiness keys its pack
     * loaders by it.
     */
    @Override
    @NonNull
    public String openid() {
        return itopOpenId();
    }

    /**
     * Never returns null. Malformed JSON makes the JSONObject constructor throw, which is only
     * logged, and a session with all defaults comes back with no fallbacks applied. That session
     * fails checkValuePassed, so show tries XYSession instead.
     */
    @NonNull
    public static GCloudSession parse(@NonNull String sessionStr) throws SessionsException {

        GCloudSession session = new GCloudSession();
        try {
            JSONObject obj = new JSONObject(sessionStr);
            // gameId
            if (!obj.isNull("gameId")) {
                session.gameId = obj.optString("gameId", "");
            }

            if (!obj.isNull("platId")) {
                session.platId = obj.optInt("platId");
            }

            if (!obj.isNull("systemId")) {
                // optInt uses its fallback only when the value cannot be read as a number. So a
                // non-numeric systemId becomes 1, while the other int keys here fall back to 0.
                session.systemId = obj.optInt("systemId", 1);
            }

            if (!obj.isNull("areaId")) {
                session.areaId = obj.optInt("areaId");
            }

            if (!obj.isNull("partitionId")) {
                session.partitionId = obj.optString("partitionId", "");
            }

            if (!obj.isNull("roleId")) {
                session.roleId = obj.optString("roleId", "");
            }

            if (!obj.isNull("sig")) {
                session.sig = obj.optString("sig", "");
            }

            if (!obj.isNull("appId")) {
                session.appid = obj.optString("appId", "");
            } else if (MSDKAccount.sAccount != null && MSDKAccount.sAccount.channelID > 0) {
                if (MSDKAccount.sAccount.channelID == 1 && !TextUtils.isEmpty(MSDKIniConfig.wxAppId())) {
                    session.appid = MSDKIniConfig.wxAppId();
                } else if (MSDKAccount.sAccount.channelID == 2 && !TextUtils.isEmpty(MSDKIniConfig.qqAppId())) {
                    session.appid = MSDKIniConfig.qqAppId();
                }
            }


            if (!obj.isNull("msdkEncodeParam")) {
                session.msdkEncodeParam = obj.optString("msdkEncodeParam", "");
            }

            if (!obj.isNull("headerUrlStr")) {
                session.headerUrlStr = obj.optString("headerUrlStr", "");
            }

            if (!obj.isNull("question")) {
                session.question = obj.optString("question", "");
            }

            if (!obj.isNull("enc")) {
                session.enc = obj.optInt("enc");
            }

            if (!obj.isNull("loginType")) {
                session.loginType = obj.optInt("loginType");
            }

            if (!obj.isNull("accessToken")) {
                session.accessToken = obj.optString("accessToken", "");
            }

            if (!obj.isNull("gameCode")) {
                session.gameCode = obj.optString("gameCode", "");
            }

            if (!obj.isNull("debug")) {
                session.debug = obj.optInt("debug");
            }

            if (!obj.isNull("debugLog")) {
                session.debugLog = obj.optInt("debugLog");
            }

            if (!obj.isNull("itopGameId")) {
                session.itopGameId = obj.optInt("itopGameId");
            } else if (MSDKIniConfig.gameID() != -1) {
                session.itopGameId = MSDKIniConfig.gameID();
            }

            if (!obj.isNull("itopChannelId")) {
                session.itopChannelId = obj.optInt("itopChannelId");
            }

            if (!obj.isNull("itopSigKey")) {
                session.itopSigKey = obj.optString("itopSigKey", "");
            } else if (!TextUtils.isEmpty(MSDKIniConfig.gameKey())) {
                session.itopSigKey = MSDKIniConfig.gameKey();
            }

            if (!obj.isNull("itopOpenId")) {
                session.itopOpenId = obj.optString("itopOpenId", "");
            } else if (MSDKAccount.sAccount != null && !TextUtils.isEmpty(MSDKAccount.sAccount.openID)) {
                session.itopOpenId = MSDKAccount.sAccount.openID;
            }

            if (!obj.isNull("itopToken")) {
                session.itopToken = obj.optString("itopToken", "");
            } else if (MSDKAccount.sAccount != null && !TextUtils.isEmpty(MSDKAccount.sAccount.token)) {
                session.itopToken = MSDKAccount.sAccount.token;
            }

            if (!obj.isNull("openNB")) {
                session.debugNB(obj.optInt("openNB") == 1);//1-展开NB
            }

            if (!obj.isNull("ext")) {
                session.ext = obj.optString("ext", "");
            }

            if (!obj.isNull("scene")) {
                session.scene = obj.optString("scene", "");
            }

            if (!obj.isNull("newActivity")) {
                session.isNewActivity(obj.optInt("newActivity") == 1);
            }

            if (!obj.isNull("voiceType")) {
                session.voiceType = obj.optString("voiceType", "");
            }

            // oriented is stored as given; "hz" sets landscape and "vt" sets portrait, and other
            // values leave isLandscape alone.
            if (!obj.isNull("oriented")) {
                String value = obj.optString("oriented", "");
                session.oriented(value);
                if (!TextUtils.isEmpty(value)) {
                    if ("hz".equals(value)) {
                        session.isLandscape(true);
                    } else if ("vt".equals(value)) {
                        session.isLandscape(false);
                    }
                }
            }

            // Read after oriented, so an explicit isLandscape wins; for example, oriented "hz"
            // with isLandscape 0 ends up portrait.
            if (!obj.isNull("isLandscape")) {
                session.isLandscape(obj.optInt("isLandscape") == 1);
            }

            if (!obj.isNull("msdkEnv")) {
                session.msdkEnv = obj.optInt("msdkEnv");
            }

            if (!obj.isNull("notbs")) {
                session.tbsDisable = obj.optInt("notbs", 0);
            }

            if (!obj.isNull("serverEnv")) {
                session.serverEnv = obj.optString("serverEnv", "");
            }

            if (!obj.isNull("enableShakeReport")) {
                session.enableShakeReport(obj.optBoolean("enableShakeReport", false));
            }

            // pageId is the only key read without an isNull check, so every parse that gets this
            // far sets it, to "" when the key is absent.
            session.pageId(obj.optString("pageId", ""));
        } catch (JSONException e) {
            TLog.d(TAG, "parse failed." + e);
        }
        return session;
    }

    public int itopChannelId() {
        return itopChannelId;
    }

    public int itopGameId() {
        return itopGameId;
    }

    public String itopOpenId() {
        return itopOpenId;
    }

    public String itopSigKey() {
        return itopSigKey;
    }

    public String itopToken() {
        return itopToken;
    }

    @Override
    @NonNull
    public XYLoginInfo loginInfo() {

        XYLoginInfo loginInfo = new XYLoginInfo();
        // An itopGameId above 0 selects ticket type 6 with the msdk fields; otherwise the type is
        // 3. For example, itopGameId 0 gives type 3, where the token taken from accessToken below
        // is replaced by itopToken, along with loginType and enc.
        int ticketType = this.itopGameId() > 0 ? 6 : 3;
        loginInfo.ticketType = ticketType;
        loginInfo.appId = this.appid();
        loginInfo.token = this.accessToken();
        loginInfo.sig = this.sig();
        loginInfo.openId = this.itopOpenId();
        loginInfo.serverEnv = this.serverEnv();

        if (ticketType == 6) {
            loginInfo.msdkToken = this.itopToken();
            loginInfo.msdkChannelId = this.itopChannelId();
            loginInfo.msdkGameId = this.itopGameId();
            loginInfo.msdkSigKey = this.itopSigKey();
        } else {
            loginInfo.token = this.itopToken();
            loginInfo.loginType = this.loginType();
            loginInfo.enc = this.enc();
        }
        return loginInfo;
    }

    @Override
    @NonNull
    public XYUserInfo userInfo() {

        XYUserInfo userInfo = new XYUserInfo();
        // itopGameId is stored as text, so the default 0 becomes "0".
        userInfo.msdkGameId = String.valueOf(this.itopGameId());
        userInfo.gameId = this.gameId();
        userInfo.partitionId = this.partitionId();
        userInfo.systemId = this.systemId();
        userInfo.roleId = this.roleId();
        userInfo.platId = this.platId();
        userInfo.areaId = this.areaId();
        userInfo.hreadUrlStr = this.headerUrlStr();
        userInfo.userName = this.userName();
        userInfo.gameCode = this.gameCode();
        userInfo.question = this.question();
        userInfo.ext = this.ext();
        userInfo.scene = this.scene();
        return userInfo;
    }

    @Override
    public String toString() {
        return "GCloudSession{" +
                ", itopGameId=" + itopGameId +
                ", itopSigKey='" + itopSigKey + '\'' +
                ", itopOpenId='" + itopOpenId + '\'' +
                ", itopToken='" + itopToken + '\'' +
                ", voiceType='" + voiceType + '\'' +
                "} " + super.toString();
    }

    @Override
    public boolean checkValuePassed() {
        // Only gameId and the itop open id are required; show treats a false result as the cue to
        // parse the string as an XYSession.
        return !(TextUtils.isEmpty(gameId()) || TextUtils.isEmpty(itopOpenId()));
    }

    public String voiceType(){
        return voiceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first, then the six fields here in a fixed order that the
        // Parcel constructor reads back. Changing one side without the other misreads every later
        // value.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.itopChannelId);
        dest.writeInt(this.itopGameId);
        dest.writeString(this.itopSigKey);
        dest.writeString(this.itopOpenId);
        dest.writeString(this.itopToken);
        dest.writeString(this.voiceType);
    }

    /**
     * Set only from the "itopChannelId" key, with no fallback, and sent as msdkChannelId for
     * ticket type 6.
     */
    private int itopChannelId = 0;

    /**
     * Must read in exactly the order writeToParcel writes, after super(in) has consumed the
     * superclass fields.
     */
    public GCloudSession(Parcel in) {
        super(in);
        this.itopChannelId = in.readInt();
        this.itopGameId = in.readInt();
        this.itopSigKey = in.readString();
        this.itopOpenId = in.readString();
        this.itopToken = in.readString();
        this.voiceType = in.readString();
    }
}
