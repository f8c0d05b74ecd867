package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

/** Stand-in (COS SDK): the object is there, with its size. */
public class HeadObjectResult extends CosXmlResult {
    public long contentLength;
}
