/*
 * Immutable user id and token; ApiRequest adds a Bearer header only when token is not null.
 */
package accel.sdk.common.api;

/**
 * The signed-in user an API request is made for; the token goes in the Authorization header.
 */
public class ApiUser {

	public final String userId;
	public final String token;

	public ApiUser( final String userId, final String token ) {
		this.userId = userId;
		this.token = token;
	}
}
