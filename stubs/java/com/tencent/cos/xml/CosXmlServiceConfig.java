package com.tencent.cos.xml;

/** Stand-in (COS SDK): the region and scheme of the COS service; its host is cos.&lt;region&gt;.example. */
public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
    }

    public String getEndpoint() {
        // This stub makes up the host from the region alone, while the COS SDK's endpoint is on
        // the service's own domain.
        return (https ? "https" : "http") + "://cos." + region + ".example";
    }

    public static class Builder {
        private String region = "";
        private boolean https = true;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
