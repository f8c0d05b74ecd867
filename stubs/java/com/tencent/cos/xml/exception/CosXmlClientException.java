package com.tencent.cos.xml.exception;

/** Stand-in (COS SDK): a failure before the server answered. */
public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
