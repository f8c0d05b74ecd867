/*
 * Forwards errors reported by the Hippy engine to the error log and then, when one was given at
 * construction, to a single listener. Each of the three callbacks passes the listener a fixed type
 * label ending in a space and the message. The exception object is passed only for native
 * exceptions; the other two callbacks pass null.
 */
package com.tencent.up.nb.core.hippyext;

import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;
import com.tencent.up.nb.core.utils.TLog;

public class NBExceptionHandler implements HippyExceptionHandlerAdapter {
    private NBExceptionListener mListener;
    public interface NBExceptionListener{
        void exception(String type, String msg, Exception e);
    }
    public NBExceptionHandler(NBExceptionListener listener){
        mListener = listener;
    }

    @Override
    public void handleBackgroundTracing(String details) {
        TLog.e("handleBackgroundTracing ", details);
        if (mListener != null) {
            mListener.exception("handleBackgroundTracing ", details, null);
        }
    }

    @Override
    public void handleJsException(HippyJsException e) {
        // The log line joins the message with the JS stack, but the listener receives the message
        // alone.
        TLog.e("handleJsException ", e.getMessage() + e.getStack());
        if (mListener != null) {
            mListener.exception("handleJsException ", e.getMessage(), null);
        }
    }

    @Override
    public void handleNativeException(Exception e, boolean haveCaught) {
        TLog.e("handleNativeException ", e.getMessage() + haveCaught);
        if (mListener != null) {
            mListener.exception("handleNativeException ", e.getMessage(), e);
        }
    }
}
