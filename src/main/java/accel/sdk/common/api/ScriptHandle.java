/*
 * Its data starts as a fresh ScriptData that AccelContext fills in the background.
 */
package accel.sdk.common.api;

/**
 * A script download in progress; its data is set when the download is done.
 */
public class ScriptHandle {

    final ScriptData data = new ScriptData();
}
