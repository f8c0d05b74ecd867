package com.tencent.cos.xml.listener;

/** Stand-in (COS SDK): bytes sent of all. */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
