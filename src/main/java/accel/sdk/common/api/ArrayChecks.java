/*
 * Tests each of two arrays for being null or having no elements.
 */
package accel.sdk.common.api;

public class ArrayChecks<T> {
	public ArrayChecks( final T[] array1, final T[] array2 ) {
		// The results are not used.
		isEmpty( array1 );
		isEmpty( array2 );
	}

	/**
	 * Null counts as empty.
	 */
	private static <T> boolean isEmpty( final T[] array ) {
		return null == array || array.length == 0;
	}
}
