/*
 * Single-method callback that receives one int result value.
 */
package com.dalvolin.common.intf;

public interface IntResultCallback {
    void onResult(int ret);
}
