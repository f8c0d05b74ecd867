/*
 * Abstract base holding every field of a game page session, defaulting strings to empty and ints
 * to 0, and moving them through a Parcel. Subclasses parse their own config format into these
 * protected fields and build the openid, login info and user info the page receives from them. The
 * no-arg constructor sets module id and name to the same constant for every game page session,
 * whichever format it came from. The Parcel constructor reads base fields first, then these
 * strings, then these ints, in writeToParcel's order.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.biz.Session;

/**
 * Settings of a game page session (XY and GCloud formats), set by the subclasses' parsers.
 */
public abstract class XYBaseSession extends Session {
    /**
     * Strings start empty rather than null, so getters return "" for keys a parser never set.
     */
    protected String gameId = "";
    protected String partitionId = "";
    protected String roleId = "";
    protected String sig = "";
    protected String appid = "";
    protected String msdkEncodeParam = "";
    protected String headerUrlStr = "";
    protected String question = "";
    protected String accessToken = "";
    protected String gameCode = "";
    protected String ext = "";
    protected String scene = "";
    protected String serverEnv = "";
    protected String userName = "";
    protected String source = "";
    protected String pageId = "";
    protected String oriented = "";
    /**
     * Ints are 0 when the parser leaves them unset.
     */
    protected int platId;
    protected int systemId;
    protected int areaId;
    protected int enc;
    protected int loginType;
    protected int debug;
    protected int debugLog;
    protected int msdkEnv;
    protected int tbsDisable;

    protected XYBaseSession() {
        // One pack folder and SP key for the game pages, named as the hot-fix part names them.
        moduleId(Const.ID_MODULE_XIAOYUE);
        moduleName(Const.ID_MODULE_XIAOYUE);
    }

    protected XYBaseSession(Parcel in) {
        // super(in) must run first because writeToParcel wrote the base class's fields before
        // these.
        super(in);
        gameId = in.readString();
        partitionId = in.readString();
        roleId = in.readString();
        sig = in.readString();
        appid = in.readString();
        msdkEncodeParam = in.readString();
        headerUrlStr = in.readString();
        question = in.readString();
        accessToken = in.readString();
        gameCode = in.readString();
        ext = in.readString();
        scene = in.readString();
        serverEnv = in.readString();
        userName = in.readString();
        source = in.readString();
        pageId = in.readString();
        oriented = in.readString();
        // The ints come after all the strings, matching the write side. A new field goes at the
        // same position in both methods.
        platId = in.readInt();
        systemId = in.readInt();
        areaId = in.readInt();
        enc = in.readInt();
        loginType = in.readInt();
        debug = in.readInt();
        debugLog = in.readInt();
        msdkEnv = in.readInt();
        tbsDisable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields, then 17 strings, then 9 ints. A subclass that adds fields writes
        // them after calling this and reads them after super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(gameId);
        dest.writeString(partitionId);
        dest.writeString(roleId);
        dest.writeString(sig);
        dest.writeString(appid);
        dest.writeString(msdkEncodeParam);
        dest.writeString(headerUrlStr);
        dest.writeString(question);
        dest.writeString(accessToken);
        dest.writeString(gameCode);
        dest.writeString(ext);
        dest.writeString(scene);
        dest.writeString(serverEnv);
        dest.writeString(userName);
        dest.writeString(source);
        dest.writeString(pageId);
        dest.writeString(oriented);
        dest.writeInt(platId);
        dest.writeInt(systemId);
        dest.writeInt(areaId);
        dest.writeInt(enc);
        dest.writeInt(loginType);
        dest.writeInt(debug);
        dest.writeInt(debugLog);
        dest.writeInt(msdkEnv);
        dest.writeInt(tbsDisable);
    }

    @NonNull
    public abstract String openid();

    @NonNull
    public abstract XYLoginInfo loginInfo();

    @NonNull
    public abstract XYUserInfo userInfo();

    /**
     * pageId and oriented are the only fields with public setters here, so they are the only ones
     * a caller can change after parsing.
     */
    public void pageId(String pageId) {
        this.pageId = pageId;
    }

    public void oriented(String oriented) {
        this.oriented = oriented;
    }

    public String gameId() {
        return gameId;
    }

    public String partitionId() {
        return partitionId;
    }

    public String roleId() {
        return roleId;
    }

    public String sig() {
        return sig;
    }

    public String appid() {
        return appid;
    }

    public String msdkEncodeParam() {
        return msdkEncodeParam;
    }

    public String headerUrlStr() {
        return headerUrlStr;
    }

    public String question() {
        return question;
    }

    public String accessToken() {
        return accessToken;
    }

    public String gameCode() {
        return gameCode;
    }

    public String ext() {
        return ext;
    }

    public String scene() {
        return scene;
    }

    public String serverEnv() {
        return serverEnv;
    }

    public String userName() {
        return userName;
    }

    public String source() {
        return source;
    }

    public String pageId() {
        return pageId;
    }

    public String oriented() {
        return oriented;
    }

    public int platId() {
        return platId;
    }

    public int systemId() {
        return systemId;
    }

    public int areaId() {
        return areaId;
    }

    public int enc() {
        return enc;
    }

    public int loginType() {
        return loginType;
    }

    public int debug() {
        return debug;
    }

    public int debugLog() {
        return debugLog;
    }

    public int msdkEnv() {
        return msdkEnv;
    }

    public int tbsDisable() {
        return tbsDisable;
    }
}
