/*
 * Builds absolute paths of folders under the host app's internal files dir, creating them on
 * demand, and deletes file trees. Every path comes from getInnerFilesDir, which reads the host
 * context from AppContexts, so until that context is set each path here is the empty string.
 */
package com.tencent.grobot.api.system;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folders under the app's files dir.
 */
public final class Files {
    private static volatile String sPartitionId = "";

    private Files() {
    }

    /**
     * The folder sub under the files dir, made when missing; "" without a host context.
     */
    public static String getInnerFilesDir(String sub) {
        Context context = AppContexts.host();
        if (context == null) {
            return "";
        }
        File dir = new File(context.getFilesDir(), sub);
        // mkdirs also creates missing parents, so a nested sub such as grobot/nb works on the
        // first call.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The pathId of the pages now opening.
     */
    public static void setPartitionId(String partitionId) {
        // A null id is stored as "", so readers never get null.
        sPartitionId = partitionId == null ? "" : partitionId;
    }

    /**
     * Where the NB core keeps its packs (one folder a pathId under it).
     */
    public static String getNBPath() {
        return getInnerFilesDir("grobot" + File.separator + "nb");
    }

    public static boolean deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder. If a child
        // cannot be deleted, the parent's delete fails too and the result is false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }
}
