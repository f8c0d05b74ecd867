package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

/** Stand-in (COS SDK): is bucket/key there? */
public class HeadObjectRequest extends CosXmlRequest {
    public HeadObjectRequest(String bucket, String key) {
        super(bucket, key);
    }
}
