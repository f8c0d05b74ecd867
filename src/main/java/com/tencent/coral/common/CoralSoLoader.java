package com.tencent.coral.common;

/**
 * Loads the coral native library before CoralManager's native init.
 */
public interface CoralSoLoader {

    /**
     * @return whether the library is loaded
     */
    boolean loadLibrary();
}
