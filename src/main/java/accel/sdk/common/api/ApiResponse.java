/*
 * Pairs a status-and-body response with the connection it came from. toString shows only the
 * response's status and byte count, or "null".
 */
package accel.sdk.common.api;

import java.net.HttpURLConnection;

import accel.sdk.common.http.HttpClient;

public class ApiResponse {

	public final HttpClient.Response response;
	public final HttpURLConnection connection;

	public ApiResponse( final HttpClient.Response response, final HttpURLConnection connection ) {
		this.response = response;
		this.connection = connection;
	}

	@Override
	public String toString() {
		return String.valueOf( response );
	}
}
