package com.tencent.grobot_hippy.vfs;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** Stand-in for Hippy's ResourceDataHolder (relocated copy): one resource request and its answer. */
public class ResourceDataHolder {
    public enum TransferType {NORMAL, NIO}

    public String uri;
    public HashMap<String, String> requestHeaders;
    public HashMap<String, String> responseHeaders;
    public TransferType transferType = TransferType.NORMAL;
    public ByteBuffer buffer;
    public byte[] bytes;
    public Bitmap bitmap;
    /** 0 when loaded, else an error code. */
    public int resultCode = -1;
    public String errorMessage;

    public ResourceDataHolder(String uri) {
        this.uri = uri;
    }

    public byte[] getBytes() {
        if (transferType == TransferType.NIO && buffer != null) {
            byte[] out = new byte[buffer.remaining()];
            buffer.duplicate().get(out);
            return out;
        }
        return bytes;
    }
}
