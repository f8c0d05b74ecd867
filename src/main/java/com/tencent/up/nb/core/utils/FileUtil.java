/*
 * Joins the NB path from GlobalUtil, a path id and a file name with the platform separator, giving
 * for example "/nb/m1/index.js".
 */
package com.tencent.up.nb.core.utils;

import java.io.File;

/** Paths of the page bundles under the NB path (NBCoreInit.initSDK): <nbPath>/<pathId>/<fileName>. */
public class FileUtil {
    public static String getLocalFilePath(String pathId, String fileName) {
        return GlobalUtil.getInstance().getNBPath() + File.separator + pathId + File.separator + fileName;
    }
}
