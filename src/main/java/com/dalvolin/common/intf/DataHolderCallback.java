/*
 * Callback that receives an int result and a DataHolder that may be null.
 */
package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

public interface DataHolderCallback {
    void onDataHolder(int ret, @Nullable DataHolder dataHolder);
}
