/*
 * Empty subclass that makes accel.sdk.common.IoUtils available under the sdk.common.base package.
 */
package sdk.common.base;

public class IoUtils extends accel.sdk.common.IoUtils {
}
