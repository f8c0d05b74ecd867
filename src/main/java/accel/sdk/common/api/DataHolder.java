/*
 * Adds to the base holder a byte setter and a non-null scope string that every subclass must
 * supply.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;

/**
 * Data kept under a scope: the scope names where it is stored on the connection.
 */
public abstract class DataHolder extends com.dalvolin.common.intf.DataHolder {

    protected abstract void setData(@NonNull byte[] d);

    @NonNull
    protected abstract String getScope();
}
