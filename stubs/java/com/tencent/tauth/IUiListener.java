package com.tencent.tauth;

/** QQ SDK stand-in: told how a share ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(Object error);

    void onCancel();
}
