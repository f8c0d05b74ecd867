package com.tencent.rdelivery.reshub.api;

/**
 * Stand-in for the resource hub's 7z decompressor, which the host app hands in; SevenZipSignatureChecker only
 * takes it.
 */
public interface ISevenZipDecompressor {
}
