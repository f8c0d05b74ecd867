/*
 * Keeps a small list of key-value pairs that each expire a fixed time after they are put. Time is
 * measured on the elapsed-since-boot clock, so changes to the wall clock do not shift expiry. get
 * and put are synchronized and search the list linearly. An expired entry is removed only when get
 * reaches it. Putting null removes the key.
 */
package accel.sdk.common.api;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import accel.sdk.common.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class TimedCache<K, V> {

	private final List<TimedCache<K, V>.Entry> entries;
	private final long ttlMillis;

	public TimedCache( final long ttlMillis ) {
		entries = new ArrayList<>( 4 );
		this.ttlMillis = ttlMillis;
	}

	private static long nowMillis() {
		return SystemClock.elapsedRealtime();
	}

	private int indexOf( @Nullable final K key ) {
		// put keeps at most one entry per key, so the first match found is the only one.
		for ( int i = entries.size() - 1; i >= 0; --i ) {
			if ( IoUtils.equal( key, entries.get( i ).key ) ) {
				return i;
			}
		}

		return -1;
	}

	@Nullable
	public synchronized V get( @Nullable final K key ) {
		final int index = indexOf( key );
		if ( index < 0 ) {
			return null;
		}

		final Entry entry = entries.get( index );
		// An entry goes stale once now reaches expiresAt. With a ttl of 500 and a put at 1000 ms,
		// the value is served up to 1499 and dropped at 1500.
		if ( nowMillis() >= entry.expiresAt ) {
			entries.remove( index );
			return null;
		} else {
			return entry.value;
		}
	}

	public synchronized void put( @Nullable final K key, @Nullable final V value ) {
		final Entry entry;
		if ( value == null ) {
			entry = null;
		} else {
			// Putting an existing key again replaces its entry and restarts its lifetime.
			entry = new Entry( key, value, nowMillis() + ttlMillis );
		}

		final int index = indexOf( key );
		if ( index < 0 ) {
			if ( null != value ) {
				entries.add( entry );
			}
		} else {
			if ( value == null ) {
				entries.remove( index );
			} else {
				entries.set( index, entry );
			}
		}
	}

	private class Entry {
		final K key;
		final V value;
		private final long expiresAt;

		private Entry( final K key, final V value, final long expiresAt ) {
			this.key = key;
			this.value = value;
			this.expiresAt = expiresAt;
		}
	}
}
