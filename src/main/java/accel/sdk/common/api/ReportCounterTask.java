/*
 * Posts to a named counter under a scope as an AsyncTask on the shared thread pool, and tells a
 * callback whether the server answered 201 Created. send forces https but keeps the given host and
 * port, and passes the callback as the only task argument. doInBackground builds the URL and sends
 * a POST with a JSON content type and no body. Any other status, and any IO or runtime failure,
 * counts as false.
 */
package accel.sdk.common.api;

import android.os.AsyncTask;

import accel.sdk.common.http.HttpClient;
import ifd.dod.dod.thread.ThreadPools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportCounterTask extends AsyncTask<ReportCounterTask.Callback, Void, Boolean> {

	public interface Callback {
		void onResult( boolean result );
	}

	private final String        scope;
	private final ServerAddress address;
	private final String        counterName;

	private ReportCounterTask( final String scope, final ServerAddress address, final String counterName ) {
		this.scope = scope;
		this.address = address;
		this.counterName = counterName;
	}

	public static void send( final String scope, final ServerAddress address, final String counterName, final Callback callback ) {
		// Only the scheme is replaced; a port of -1 from ServerAddress.parse is passed through to
		// URL unchanged.
		new ReportCounterTask( scope, new ServerAddress( "https", address.host, address.port ), counterName )
				.executeOnExecutor( ThreadPools.getPool(), callback );
	}

	@Override
	protected Boolean doInBackground( final Callback... callbacks ) {
		boolean result = false;
		final HttpClient client = new HttpClient( 15000, 15000 );
		try {
			final URL url = new URL( address.scheme, address.host, address.port, String.format( "/api/v1/%s/counters/%s", scope, counterName ) );
			// Only 201 counts as success, so a 200 or 204 answer still reports false.
			if ( HttpClient.execute( client.buildRequest( url, HttpClient.Method.POST, HttpClient.ContentType.JSON.description ), null ).status == HttpURLConnection.HTTP_CREATED ) {
				result = true;
			}
		} catch ( final IOException e ) {
			e.printStackTrace();
		} catch ( final RuntimeException e ) {
			e.printStackTrace();
		}

		// The callback runs here on the worker thread, not the UI thread, and only after every
		// failure path has set result.
		callbacks[0].onResult( result );
		return result;
	}
}
