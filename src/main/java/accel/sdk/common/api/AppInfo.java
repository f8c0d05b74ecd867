/*
 * Process-wide volatile values: scope starts as "gamemaster" and clientVersion comes from
 * VersionInfo at class load.
 */
package accel.sdk.common.api;

import ifd.dod.dod.util.VersionInfo;

/**
 * The app's scope and client version in the API paths; set by GameMasterCore.init.
 */
public class AppInfo {

	public static volatile String scope = "gamemaster";
	public static volatile String clientVersion = VersionInfo.getVersion();
}
