/*
 * Wraps deleteRecursively, which returns false if any file failed to delete.
 */
package com.tencent.icreate_unity_share.utils

import java.io.File

object DirectoryUtil {
    /** Deletes the directory with everything under it. */
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
