/*
 * Holds a scheme, host and port, parses them from a URL-like string and renders them back. An
 * empty scheme defaults to http. A port of -1 means none was given and is left out of toString.
 * Equality compares all three fields.
 */
package accel.sdk.common.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import accel.sdk.common.IoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAddress {
	public final String scheme;
	public final String host;
	public final int    port;

	public ServerAddress( final String scheme, final String host, final int port ) {
		if ( TextUtils.isEmpty( scheme ) ) {
			this.scheme = "http";
		} else {
			this.scheme = scheme;
		}

		this.host = host;
		this.port = port;
	}

	@Nullable
	public static ServerAddress parse( final String hostAndPort ) {
		if ( hostAndPort == null || hostAndPort.length() == 0 ) {
			return null;
		}

		final Matcher matcher = Pattern.compile( "^(https?)://([^/:?]+)(?::(\\d{1,5}))?/?", Pattern.CASE_INSENSITIVE ).matcher( hostAndPort );
		if ( !matcher.find() ) {
			return null;
		}

		final String host = matcher.group( 2 );
		if ( TextUtils.isEmpty( host ) ) {
			return null;
		}

		final String portStr = matcher.group( 3 );
		// At most five digits are captured, so parseInt cannot overflow. Ports of 0 or of 65536 to
		// 99999 are rejected below.
		final int    port    = portStr != null ? Integer.parseInt( portStr ) : -1;
		if ( !( port == -1 || ( port > 0 && port < 65536 ) ) ) {
			return null;
		}

		return new ServerAddress( matcher.group( 1 ), host, port );
	}

	@Override
	public boolean equals( final Object obj ) {
		if ( obj == this ) {
			return true;
		}

		if ( obj == null ) {
			return false;
		}

		if ( !( obj instanceof ServerAddress ) ) {
			return false;
		}

		final ServerAddress r = (ServerAddress) obj;
		return port == r.port && IoUtils.equal( host, r.host ) && IoUtils.equal( scheme, r.scheme );
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder( scheme.length() + host.length() + 64 );
		builder.append( scheme );
		builder.append( "://" );
		builder.append( host );

		// Any non-negative port is printed, including 0 when it is passed to the constructor
		// directly.
		if ( port >= 0 ) {
			builder.append( ':' );
			builder.append( port );
		}

		return builder.toString();
	}
}
