/*
 * Copies a file into the app cache and returns the copy as a content URI string that two fixed
 * package names may read. copyFile checks the extension and copies the bytes into a temp file
 * under cacheDir/iCreateShare. It then passes the file to shareWithProvider, which builds the URI
 * from the authority packageName + "." + providerFileName and grants read permission. To use a
 * different authority, setProviderFileName must be called before copyFile.
 */
package com.tencent.icreate_kuaishou.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

object FileUtils {
  /**
   * This name must match a FileProvider authority declared for the app, or getUriForFile throws.
   */
  private var providerFileName = "tmsdk_wifi_file_provider"
  private fun shareWithProvider(context: Context?, file: File): String {
    if (context != null) {
      val contentUri = FileProvider.getUriForFile(
          context, context.packageName + "." + providerFileName,
          file
      )
      context.grantUriPermission(
          "com.smile.gifmaker",
          contentUri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION
      )
      context.grantUriPermission(
          "com.kuaishou.nebula",
          contentUri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION
      )
      return contentUri.toString()
    }
    return ""
  }

  @Throws(IOException::class)
  fun copyFile(context: Context, path: String): String {
    // The suffix is the text after the last dot of the file's name, e.g. "/a.b/clip.mp4" gives "mp4".
    val splitPath = File(path).name.split('.')
    val fileSuffix:String
    // A name without a dot, such as "clip", splits into one part and is rejected; "clip." yields
    // an empty last part and fails the length check below.
    if(splitPath.size < 2) {
      throw IllegalArgumentException("读取拓展名错误")
    }
    else{
       fileSuffix = splitPath.last().trim()
      if(fileSuffix.length <= 0) {
        throw IllegalArgumentException("无效的拓展名$fileSuffix")
      }
    }

    val dir = File(context.cacheDir.absolutePath, File.separator + "iCreateShare")
    if (!dir.exists()) {
      // mkdir creates only this last directory, so it relies on cacheDir already existing.
      dir.mkdir()
    }
    // 创建目标文件
    val shareFile = File.createTempFile("share_demo_", ".$fileSuffix", dir)
    shareFile.deleteOnExit()
    val srcFile = File(path)
    // use closes both streams even when copyTo throws.
    srcFile.inputStream().use { input ->
      shareFile.outputStream().use { output ->
        input.copyTo(output)
      }
    }

    return shareWithProvider(context, shareFile)
  }

  fun setProviderFileName(name: String) {
    providerFileName = name
  }
}
