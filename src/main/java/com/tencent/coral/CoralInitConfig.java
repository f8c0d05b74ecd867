/*
 * Immutable settings for CoralManager.init, built through the nested Builder, which collects an
 * optional so loader and log config and copies both into a new instance on build.
 */
package com.tencent.coral;

import com.tencent.coral.common.CoralSoLoader;
import com.tencent.coral.log.LogConfig;

public class CoralInitConfig {

    private final LogConfig logConfig;
    private final CoralSoLoader loader;

    public CoralSoLoader getLoader() {
        return loader;
    }

    public LogConfig getLogConfig() {
        // With no log config set, each call returns a fresh default LogConfig, never null.
        return logConfig == null ? new LogConfig() : logConfig;
    }

    private CoralInitConfig(Builder builder) {
        this.logConfig = builder.logConfig;
        this.loader = builder.loader;
    }

    public static class Builder {
        private CoralSoLoader loader = null;
        private LogConfig logConfig = null;

        public CoralInitConfig build() {
            return new CoralInitConfig(this);
        }

        /**
         * Selects the loader that loads the coral library; a later soLoader call replaces it, and
         * the last call wins.
         */
        public Builder defaultSoLoader() {
            loader = new CoralManager.DefaultSoLoader();
            return this;
        }

        public Builder logConfig(LogConfig logConfig) {
            this.logConfig = logConfig;
            return this;
        }

        public Builder soLoader(CoralSoLoader soLoader) {
            this.loader = soLoader;
            return this;
        }
    }

}
