/*
 * Listeners added through ResManager.addListener. Progress comes once per chunk read, and
 * totalSize is -1 when the server sends no length.
 */
package com.tencent.up.nb.core.resdownload;

/** ResManager's download events, on the main thread. state: 0 ready, -1 download failed, -2 md5 or unpack failed. */
public interface IResDealResultListener {
    void onResDownloadProgress(String downloadUrl, long currentSize, long totalSize);

    void onResDownloadFinish(String downloadUrl, int state, String path);
}
