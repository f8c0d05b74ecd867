/*
 * Implemented by callers of GameMasterBridge.init; the tests show that getContext is called on the
 * MethodHandler looper thread when init is given a null Context.
 */
package sdk.base.common.init.listener;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Receives the result of GameMasterBridge.init; also supplies a Context when init gets none.
 */
public interface InitListener {

    /** @param result 0 on success, otherwise the init error code */
    void onInitResult(int result);

    @Nullable
    Context getContext();
}
