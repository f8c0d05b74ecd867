package com.tencent.cos.xml.transfer;

/** Stand-in (COS SDK): upload settings (none are used). */
public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            // The builder here holds no settings, while the COS SDK's builder also sets upload
            // slice sizes.
            return new TransferConfig();
        }
    }
}
