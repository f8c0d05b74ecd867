/*
 * Holds the launch settings for one robot session: module name and id, bundle URL and md5, params,
 * orientation, activity-stack, force, open-mode and fallback options, and debug and shake-report
 * flags. Each setting has a setter and a getter with the same name, told apart only by their
 * parameter lists. Strings default to empty, flags to false and openMode to 0, except landscape
 * and new-activity, which default to true. The class is Parcelable and writes and reads its fields
 * in one fixed order, and each instance takes a sequence number from a counter shared by all
 * sessions.
 */
package com.tencent.grobot.biz;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Session implements Parcelable {
    /**
     * Shared by every Session in the process; it starts at 0 and increments atomically, so
     * sessions created concurrently still get distinct numbers.
     */
    private final static AtomicInteger sSeqId = new AtomicInteger(0);

    /**
     * This initializer runs before every constructor body, including the Parcel one. Restoring
     * from a Parcel therefore still uses up a counter value, even though the field is then
     * overwritten.
     */
    private int seqId = sSeqId.getAndIncrement();

    private String moduleName = "";
    private String moduleId = "";
    private boolean debugNB = false;

    private String url = "";
    private String md5 = "";
    private String params = "";

    //设置横屏
    private boolean isLandscape = true;

    //设置新建activity栈
    private boolean newActivity = true;

    private boolean isForce = false;

    private int openMode = 0;

    private String fallbackUrl = "";
    private String fallbackExtraParams = "";

    private boolean enableShakeReport = false;

    protected Session() {
    }

    public void debugNB(boolean debugNB) {
        this.debugNB = debugNB;
    }

    public void enableShakeReport(boolean enableShakeReport) {
        this.enableShakeReport = enableShakeReport;
    }

    public void fallbackExtraParams(@NonNull String fallbackExtraParams) {
        this.fallbackExtraParams = fallbackExtraParams;
    }

    public void fallbackUrl(@NonNull String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public boolean isForce() {
        return isForce;
    }

    public void isLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void isNewActivity(boolean newActivity) {
        this.newActivity = newActivity;
    }

    public void md5(@NonNull String md5) {
        this.md5 = md5;
    }

    public void moduleId(@NonNull String moduleId) {
        this.moduleId = moduleId;
    }

    public void moduleName(@NonNull String moduleName) {
        this.moduleName = moduleName;
    }

    public void openMode(int openMode) {
        this.openMode = openMode;
    }

    public void params(@NonNull String params) {
        this.params = params;
    }

    /**
     * The path id is simply the module id.
     */
    public String pathId() {
        return moduleId();
    }

    public int seqId() {
        return seqId;
    }

    @Override
    public String toString() {
        return "Session{" +
                "seqId=" + seqId +
                ", moduleName='" + moduleName + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", debugNB=" + debugNB +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", params='" + params + '\'' +
                ", isLandscape=" + isLandscape +
                ", newActivity=" + newActivity +
                ", isForce=" + isForce +
                ", openMode=" + openMode +
                ", fallbackUrl='" + fallbackUrl + '\'' +
                ", fallbackExtraParams='" + fallbackExtraParams + '\'' +
                ", enableShakeReport=" + enableShakeReport +
                '}';
    }

    public void url(@NonNull String url) {
        this.url = url;
    }

    /**
     * The base class accepts every session unconditionally.
     */
    public boolean checkValuePassed() {
        return true;
    }

    // Parcelable

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match Session(Parcel) exactly. For example, enableShakeReport is
        // written as one byte while the other flags are written as ints, and reading it with a
        // different width would misread it.
        dest.writeInt(seqId);
        dest.writeString(moduleName);
        dest.writeString(moduleId);
        dest.writeInt(debugNB ? 1 : 0);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(params);
        dest.writeInt(isLandscape ? 1 : 0);
        dest.writeInt(newActivity ? 1 : 0);
        dest.writeInt(isForce ? 1 : 0);
        dest.writeInt(openMode);
        dest.writeString(fallbackUrl);
        dest.writeString(fallbackExtraParams);
        dest.writeByte((byte) (enableShakeReport ? 1 : 0));
    }

    protected Session(Parcel in) {
        // Replaces the number just taken from the counter with the parceled one, so a session
        // keeps its seqId across a Parcel round trip.
        seqId = in.readInt();
        moduleName = in.readString();
        moduleId = in.readString();
        // Flags were written as 1 or 0; any other value reads back as false.
        debugNB = in.readInt() == 1;
        url = in.readString();
        md5 = in.readString();
        params = in.readString();
        isLandscape = in.readInt() == 1;
        newActivity = in.readInt() == 1;
        isForce = in.readInt() == 1;
        openMode = in.readInt();
        fallbackUrl = in.readString();
        fallbackExtraParams = in.readString();
        enableShakeReport = in.readByte() == 1;
    }

    // Getters

    public boolean debugNB() {
        return debugNB;
    }

    public boolean enableShakeReport() {
        return enableShakeReport;
    }

    @NonNull
    public String fallbackExtraParams() {
        return fallbackExtraParams;
    }

    @NonNull
    public String fallbackUrl() {
        return fallbackUrl;
    }

    /**
     * This setter overloads the isForce() getter and is the only way to turn force on.
     */
    public void isForce(boolean force) {
        isForce = force;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public boolean isNewActivity() {
        return newActivity;
    }

    @NonNull
    public String md5() {
        return md5;
    }

    public String moduleId() {
        return moduleId;
    }

    public String moduleName() {
        return moduleName;
    }

    public int openMode() {
        return openMode;
    }

    @NonNull
    public String params() {
        return params;
    }

    @NonNull
    public String url() {
        return url;
    }
}
