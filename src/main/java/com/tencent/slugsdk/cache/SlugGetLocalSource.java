/*
 * Turns a requested URL into a WebResourceResponse built from files stored on the device, or
 * returns null when none is built. getFilterSourceResponse first looks under the mini program
 * directory, and only then, if the SlugConfig singleton enables caching and the scheme is http or
 * https, in the offline cache directory under a file name derived from the URL. A cached file is
 * either streamed directly or read fully into memory, depending on the process flag "newVersion".
 * getResponseMimetype supplies the MIME type from the URL's extension for both paths.
 */
package com.tencent.slugsdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Get filter source class
 *
 * 返回资源前，会根据配置加强处理
 */
public class SlugGetLocalSource {
    private static final String TAG = "SlugGetLocalSource";

    /**
     * Builds a response for the url from the local offline cache, or returns null
     * when caching is disabled, the url is not http(s) or no cached file exists.
     */
    @SuppressWarnings("deprecation")
    public static WebResourceResponse getFilterSourceResponse(String mUrl, Context context){
        // Stays null unless a cache branch builds a response; failures inside are logged and also
        // end in null.
        WebResourceResponse response = null;
        try {
            // A host without "." is a mini program (SlugMiniProgramActivity): its downloaded files are served.
            Uri mini = Uri.parse(mUrl);
            File miniFile = new File(MinProgramUtil.getLocalDir(context), mini.getAuthority() + mini.getEncodedPath());
            // This check runs before the cache switch is read, so mini program files are served
            // even when caching is disabled.
            if (SlugUtil.strNotEmpty(mini.getAuthority()) && !mini.getAuthority().contains(".") && miniFile.isFile()) {
                // The file stream is handed to the response unclosed, and no extra headers are set
                // on this path.
                return new WebResourceResponse(getResponseMimetype(SlugFile.getFileExt(mUrl)), "UTF-8", 200, "ok",
                        new HashMap<String, String>(), new FileInputStream(miniFile));
            }
            // A null singleton and a disabled cache both end the lookup, with the instance logged.
            SlugConfig instance = SlugConfig.getInstance();
            if(null == instance || !instance.isEnableCache()){
                SlugLog.i(TAG, "instance:" + instance);
                return null;
            }
            // Read before the scheme check; it chooses between streaming and in-memory reading
            // further down.
            boolean isNewVersion = SlugConfig.getProcessValueBool(context, "newVersion");
            String scheme = Uri.parse(mUrl).getScheme();
            // Any casing passes, such as HTTPS; a null scheme, as in a relative URL, ends the
            // lookup.
            if(null == scheme || (!scheme.trim().equalsIgnoreCase("http")
                    && !scheme.equalsIgnoreCase("https"))){
                SlugLog.d(TAG, "getFilterSourceResponse scheme not http");
                return null;
            }
            try {
                String cacheConfigPath = SlugConfigService.getLocalCacheConfigPath(context);

                // The marker file LOCALCACHEFILE_NAME must exist in the config directory before
                // any cached file is looked up; without it the method only logs and returns null.
                if(SlugFile.isExist(cacheConfigPath + "/" + SlugDowndoadCache.LOCALCACHEFILE_NAME)) {
                    // Cached files sit flat in the config directory, named by
                    // SlugFile.getMd5FileName from the whole URL.
                    String localFilePath = cacheConfigPath + "/" + SlugFile.getMd5FileName(mUrl, null);
                    if (SlugFile.isExist(localFilePath)) {
                        String ext = SlugFile.getFileExt(mUrl);
                        String mimeType = getResponseMimetype(ext);
                        Map<String, String> headers = new HashMap<String, String>();
                        // Example: if the extension comes back as "js" and the preload max age is
                        // 600, the headers are server, Access-Control-Allow-Origin "*" and
                        // cache-control "max-age=600".
                        headers.put("server", "OfflinePackage");
                        // 跨域配置, 对于js和json格式
                        if (ext != null && (ext.equals("js") || ext.equals("json"))) {
                            headers.put("Access-Control-Allow-Origin", "*");
                        }
                        int maxAge = SlugConfig.getInstance().getPreloadMaxAge();
                        // A max age of 0 adds no cache-control header, and neither does a null
                        // extension.
                        if(maxAge != 0 && ext != null){
                            headers.put("cache-control", "max-age=" + maxAge);
                        }
                        SlugLog.i(TAG, "getFilterSourceResponse localFilePath1："+localFilePath+"; maxAge:" + maxAge);
                        if(isNewVersion) {
                            SlugLog.i(TAG, "使用FileInputStream");
                            // The stream stays open for the WebView to read; nothing in this
                            // method closes it.
                            FileInputStream inputStream = new FileInputStream(localFilePath);
                                response = new WebResourceResponse(mimeType, "UTF-8", 200, "ok", headers, inputStream);
                        }
                        else {
                            SlugLog.i(TAG, "使用ByteArrayInputStream");
                            FileInputStream is = null;
                            ByteArrayOutputStream os = null;
                            ByteArrayInputStream data = null;
                            // In this mode the whole file is loaded into memory, so the response
                            // does not depend on the file once the finally block closes it.
                            try {
                                is = new FileInputStream(localFilePath);
                                // Only png and jpeg go through Bitmap; every other file, svg, gif
                                // and ico included, is served as its bytes.
                                if (mimeType == null || !(mimeType.equals("image/png") || mimeType.equals("image/jpeg"))) {
                                    // The buffer size comes from available(); an empty file leaves
                                    // data null, so no response is built.
                                    int fileLength = is.available();
                                    if (fileLength > 0) {
                                        byte[] bytes = new byte[fileLength];
                                        is.read(bytes);
                                        data = new ByteArrayInputStream(bytes);
                                    } else {
                                        SlugLog.d(TAG, "fileLength is 0 ");
                                    }
                                } else {
                                    // decodeStream returns null for bytes it cannot decode; the
                                    // compress call then throws, the catch below logs it, and
                                    // response stays null.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    // A png is re-encoded as PNG, a jpeg as JPEG at quality 100.
                                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                    if (mimeType.equals("image/png")) {
                                        format = Bitmap.CompressFormat.PNG;
                                    }
                                    os = new ByteArrayOutputStream();
                                    // Quality 100 keeps JPEG at its highest setting; PNG is
                                    // lossless and ignores the value.
                                    bitmap.compress(format, 100, os);
                                    data = new ByteArrayInputStream(os.toByteArray());
                                }
                                if (data != null) {
                                    response = new WebResourceResponse(mimeType, "UTF-8", 200, "ok", headers, data);
                                }
                            }
                            catch (Exception e) {
                                SlugLog.e(TAG, e);
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                                if (os != null){
                                    os.close();
                                }
                                // Closing a ByteArrayInputStream has no effect, so the response
                                // can still read its bytes after this.
                                if (data != null) {
                                    data.close();
                                }
                            }
                        }
                    } else {
                        SlugLog.d(TAG, "getFilterSourceResponse localFile not exist" + localFilePath);
                    }
                } else {
                    SlugLog.d(TAG, "getFilterSourceResponse config not exist");
                }
            } catch (Exception e) {
                // This inner catch covers cache lookup and I/O errors, including an exception
                // thrown by a close call in the finally block above.
                SlugLog.e(TAG, "getFilterSourceResponse error" + e.getMessage() + "; url:" +mUrl);
            }
        } catch (Exception e) {
            // The outer catch covers the mini program lookup, the config check and the scheme
            // parsing.
            SlugLog.e(TAG, "getFilterSourceResponse error" + e.getMessage() + "; url:" +mUrl);
        }
        return response;
    }

    /**
     * Maps an extension to a MIME type: an empty extension gives application/json and an unknown
     * one gives text/html. Case is ignored here, unlike the js and json checks in
     * getFilterSourceResponse.
     */
    private static String getResponseMimetype(String ext){
        // Used for any extension not listed in the switch below.
        String mimeType = "text/html";
        try {
            // An empty or null extension is treated as JSON, not HTML.
            if (SlugUtil.strIsEmpty(ext)) {
                return "application/json";
            }
            // Example: "PNG" lowercases to "png" and gives image/png, which sends the file through
            // the Bitmap path above.
            switch (ext.toLowerCase()) {
                case "js":
                    mimeType = "text/javascript";
                    break;
                case "css":
                    mimeType = "text/css";
                    break;
                case "htm":
                case "html":
                case "shtml":
                case "stm":
                case "shtm":
                    mimeType = "text/html";
                    break;
                case "svg":
                    mimeType = "image/svg+xml";
                    break;
                case "gif":
                    mimeType = "image/gif";
                    break;
                case "jpeg":
                case "jpg":
                    mimeType = "image/jpeg";
                    break;
                case "png":
                    mimeType = "image/png";
                    break;
                case "ico":
                    mimeType = "image/x-icon";
                    break;
                case "json":
                    mimeType = "application/json";
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            SlugLog.e(TAG, "getResponseMimetype error" + e.getMessage());
        }
        // Also returns text/html if anything in the switch throws.
        return mimeType;
    }
}
