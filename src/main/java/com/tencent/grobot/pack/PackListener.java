/*
 * Callback that receives one pack query result, along with the loader that sent it.
 */
package com.tencent.grobot.pack;

public interface PackListener {
    /**
     * code 0 with the pack's info, otherwise an error code and no info.
     */
    void onReceivePackInfo(IPackLoader loader, int code, PackageInfo packageInfo, boolean forceUpdate);
}
