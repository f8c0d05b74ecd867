/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.dalvolin.common.intf;

public interface ActionCallback {
	void onAction();
}
