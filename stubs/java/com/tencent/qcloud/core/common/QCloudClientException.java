package com.tencent.qcloud.core.common;

/** Stand-in (COS SDK core): a failure on the client's side. */
public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
