package com.tencent.cos.xml.model;

/** Stand-in (COS SDK): the HTTP status and the object's URL. */
public class CosXmlResult {
    public int httpCode;
    public String accessUrl;
}
