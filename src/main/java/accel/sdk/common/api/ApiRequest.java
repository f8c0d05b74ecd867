/*
 * Subclasses supply the scheme, path and retry count, and may override onResult. start hands the
 * whole exchange to the executor. There, perform builds a fresh connection on each attempt, with a
 * JSON content type and a bearer token when there is one. onResult then runs on that same executor
 * thread with the final result.
 */
package accel.sdk.common.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import accel.sdk.common.http.HttpClient;

/**
 * One request to the accel API: scheme and path from the subclass, host and port from the ApiConfig. Failures
 * (I/O or 5xx) are tried again up to getRetryCount() times; onResult gets the last response or null.
 */
public abstract class ApiRequest {

	private static final String TAG = "AccelApi";

	protected final ApiConfig config;
	protected final ApiUser user;
	private final HttpClient.Method method;
	private final byte[] entity;

	protected ApiRequest( @NonNull final ApiConfig config, @NonNull final ApiUser user, final HttpClient.Method method, @Nullable final byte[] entity ) {
		this.config = config;
		this.user = user;
		this.method = method;
		this.entity = entity;
	}

	protected abstract String getScheme();

	protected abstract String getPath();

	protected abstract int getRetryCount();

	protected void onResult( @Nullable final ApiResponse result ) {
	}

	public void start( @NonNull final Executor executor ) {
		executor.execute( () -> onResult( perform() ) );
	}

	@Nullable
	private ApiResponse perform() {
		ApiResponse result = null;
		final HttpClient client = new HttpClient( 15000, 15000 );
		// getRetryCount() + 1 attempts in all, so a count of 2 allows up to three tries.
		for ( int attempt = 0; attempt <= getRetryCount(); attempt++ ) {
			try {
				final URL url = new URL( getScheme(), config.server.host, config.server.port, getPath() );
				final HttpURLConnection connection = client.buildRequest( url, method, HttpClient.ContentType.JSON.description );
				if ( user.token != null ) {
					connection.setRequestProperty( "Authorization", "Bearer " + user.token );
				}
				result = new ApiResponse( HttpClient.execute( connection, entity ), connection );
				// Statuses below 500, 4xx included, end the loop; only 5xx statuses and I/O errors
				// are tried again.
				if ( result.response.status < 500 ) {
					break;
				}
			} catch ( final IOException e ) {
				// The failure is only logged. result keeps the previous attempt's response, or
				// null when no attempt got one.
				Log.w( TAG, "request " + getPath() + " failed: " + e );
			}
		}
		return result;
	}
}
