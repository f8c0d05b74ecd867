package com.tencent.cos.xml.model;

/** Stand-in (COS SDK): a request on bucket/key. */
public abstract class CosXmlRequest {
    public final String bucket;
    public final String key;

    protected CosXmlRequest(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }
}
