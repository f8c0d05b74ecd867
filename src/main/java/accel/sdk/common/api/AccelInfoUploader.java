/*
 * Posts a JSON body for one user over HTTPS and logs the server's answer under the "AccelData"
 * tag. The static upload method builds the request and starts it on the shared thread pool. The
 * base request class sends it and passes the response to onResult. The path is built from the app
 * scope and the user id taken at construction.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.sdk.common.Logger;
import accel.sdk.common.http.HttpClient;
import ifd.dod.dod.thread.ThreadPools;

public class AccelInfoUploader extends ApiRequest {

	private final String userId;

	AccelInfoUploader(
			@NonNull final ApiConfig config
			, @NonNull final ApiUser user
			, @NonNull final byte[] jsonEntity
	) {
		super( config, user, HttpClient.Method.POST, jsonEntity );
		// The user id is kept here because getPath needs it after the constructor has finished.
		userId = user.userId;
	}
	
	public static void upload(
			@NonNull final ApiConfig config,
			@NonNull final ApiUser user,
			@NonNull final byte[] jsonEntity
	) {
		new AccelInfoUploader( config, user, jsonEntity ).start( ThreadPools.getPool() );
	}

	@Override
	protected void onResult( @Nullable final ApiResponse result ) {
		// Base handling runs first, then the result is logged; a null result is formatted as
		// "null".
		super.onResult( result );
		Logger.log( "AccelData", String.format( "[Accel-Info] upload user accel-info result = %s", result ) );
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected String getPath() {
		return "/api/v1/" + AppInfo.scope + "/users/" + userId + "/gameAccel";
	}

	@Override
	protected int getRetryCount() {
		return 3;
	}
}
