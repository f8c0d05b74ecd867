package com.kwai.opensdk.sdk.model.base;

/** Stand-in: the Kwai share SDK's settings and their builder. */
public class OpenSdkConfig {
    public boolean singleInstance;
    public boolean debug;

    public static a b() {
        return new a();
    }

    public static class a {
        private final OpenSdkConfig config = new OpenSdkConfig();

        public a g(boolean singleInstance) {
            config.singleInstance = singleInstance;
            return this;
        }

        public a h(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * In this stub i, j and k ignore their argument, while the SDK's builder keeps each
         * setting.
         */
        public a i(boolean logToFile) {
            return this;
        }

        public a j(boolean localLog) {
            return this;
        }

        public a k(boolean other) {
            return this;
        }

        public OpenSdkConfig f() {
            return config;
        }
    }
}
