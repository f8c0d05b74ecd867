package com.tencent.cos.xml.exception;

/** Stand-in (COS SDK): the server's refusal, with its HTTP status. */
public class CosXmlServiceException extends Exception {
    public final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
