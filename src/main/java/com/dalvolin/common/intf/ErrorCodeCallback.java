/*
 * Single-method callback that receives one int error code.
 */
package com.dalvolin.common.intf;

public interface ErrorCodeCallback {
    void onError(int errCode);
}
