/*
 * listener returns the loader so the calls chain as loader.listener(l).request().
 */
package com.tencent.grobot.pack;

/**
 * Asks a pack server which pack a page should show; answers to its PackListener.
 */
public interface IPackLoader {
    IPackLoader listener(PackListener listener);

    void request();
}
