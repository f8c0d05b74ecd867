/*
 * Holds one immutable server address; GameMasterCore builds a fresh one for each accel-info
 * upload.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;

/**
 * The accel API server that ApiRequest sends to (host and port; the scheme comes from the request).
 */
public class ApiConfig {

	public final ServerAddress server;

	public ApiConfig( @NonNull final ServerAddress server ) {
		this.server = server;
	}
}
