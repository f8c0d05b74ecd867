/*
 * Adds nothing; core code logs through the common info-level Logger.
 */
package accel.sdk.core;

public class Logger extends accel.sdk.common.Logger {
}
