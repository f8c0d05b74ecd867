/*
 * Holds the SdkInfo given to PatchManager.init and the version that applyPatch last recorded. A
 * new one is made on every init.
 */
package com.tencent.grobot.sdkfix.bean;

/**
 * What the patch manager was set up with, and the patch version applied (null for none).
 */
public class PatchState {
    public final SdkInfo sdkInfo;
    public String appliedVersion;

    public PatchState(SdkInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }
}
