package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 core's load error. */
public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
