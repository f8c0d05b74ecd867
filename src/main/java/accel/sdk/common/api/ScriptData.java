/*
 * Holds the script bytes passed in through setData, hands them out through getData, and reports a
 * fixed scope string.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 保存脚本数据
 */
public class ScriptData extends DataHolder {

    private byte[] data;

    @Override
    protected void setData(@NonNull byte[] d) {
        this.data = d;
    }

    /**
     * Null until setData has been called.
     */
    @Nullable
    public byte[] getData() {
        return data;
    }

    @Override
    @NonNull
    protected String getScope() {
        return "com.dalvolin.gamemaster.script";
    }

}
