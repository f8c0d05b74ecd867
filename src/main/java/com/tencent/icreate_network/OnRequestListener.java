/*
 * Callback pair for a request: onSuccess gets the whole CommonData with its parsed data, and
 * onFailure gets an error code and message.
 */
package com.tencent.icreate_network;

import com.tencent.icreate_network.entity.CommonData;

/**
 * Result of a RequestHelper call, delivered on the main thread. data is the response's "data" parsed as T.
 */
public interface OnRequestListener<T> {
    void onSuccess(CommonData commonData, T data);

    void onFailure(int errorCode, String errorMessage);
}
