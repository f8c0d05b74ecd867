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
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void setPatitionId(String partitionId) {
        sPartitionId = partitionId == null ? "" : partitionId;
    }

    /**
     * Where the NB core keeps its packs: grobot/nb, per partition when one is set.
     */
    public static String getNBPath() {
        String sub = "grobot" + File.separator + "nb";
        if (!sPartitionId.isEmpty()) {
            sub += File.separator + sPartitionId;
        }
        return getInnerFilesDir(sub);
    }

    public static boolean deleteRecursive(File file) {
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
