/*
 * Adds nothing; lets core code call the common IoUtils statics through this name.
 */
package accel.sdk.core;

public class IoUtils extends accel.sdk.common.IoUtils {
}
