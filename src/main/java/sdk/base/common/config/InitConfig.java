package sdk.base.common.config;

/**
 * Settings given to GameMasterBridge.init: the accel API server (scheme://host[:port]).
 */
public class InitConfig {

    public static final String DEFAULT_SERVER = "https://api.gamemaster.example";

    public final String server;

    public InitConfig() {
        this(DEFAULT_SERVER);
    }

    public InitConfig(String server) {
        this.server = server;
    }
}
