package com.dalvolin.common.intf;

/**
 * Callback that receives an integer result together with a string value.
 */
public interface StringResultCallback {
    void onResult(int ret, String value);
}
