/*
 * Puts a disk cache in front of Hippy's resource loading for http and https images. A request
 * without request headers first looks for bytes stored under a hash of its URL. On a hit, the
 * holder is filled with those bytes and the stored MIME type, and the request completes without
 * the parent processor; on a miss, the parent handles it. On the response side, successful image
 * responses with a body are written to the cache before the parent continues. One static
 * DiskLruCache, opened lazily, is shared by every instance in the process.
 */
package com.tencent.up.nb.core.hippyext;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.grobot.disklrucache.DiskLruCache;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot_hippy.vfs.Processor;
import com.tencent.grobot_hippy.vfs.ResourceDataHolder;
import com.tencent.grobot_hippy.vfs.VfsManager;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class NBImageCacheProcessor extends Processor {
    private static final String TAG = "NBImageCacheProcessor";

    /**
     * Stays null until an open succeeds: it remains null when there is no host context or the open
     * throws, so each user rechecks it after calling initImageCacheIfNeed.
     */
    private static DiskLruCache sImageLruCache = null;

    // 初始化全局缓存，在当前进程中只执行1次
    private static synchronized void initImageCacheIfNeed() {
        // The method is synchronized on the class, so two threads cannot both open the cache; once
        // it is open, every later call returns here.
        if (sImageLruCache != null) {
            return;
        }

        // 缓存目录/应用的专属外部存储/Cache/“缓存目录名”
        Context baseDirCtx = AppContexts.host();
        if (baseDirCtx == null) {
            TLog.e(TAG, "initImageCacheIfNeed failed, baseDirCtx is null");
            return;
        }

        File cacheDir = baseDirCtx.getExternalCacheDir();
        File imageCacheDir = new File(cacheDir, "grobot_image_cache");
        try {
            // App version 1 and two values per entry: the bytes' file is index 0, the MIME type
            // index 1. The size cap is 100 * 1024 * 1024 = 104,857,600 bytes. On IOException the
            // field stays null and init is tried again next time.
            sImageLruCache = DiskLruCache.open(imageCacheDir, 1, 2, 100 * 1024 * 1024);
        } catch (IOException e) {
            TLog.e(TAG, "initImageCacheIfNeed failed, IOException: " + e.getMessage());
        }
    }

    /**
     * The holder ends up carrying only the byte array: buffer and bitmap are cleared and the
     * transfer type is set to NORMAL. Content-Type is set to the stored MIME, and the header map
     * is created when it is absent.
     */
    private static void applyCachedDataToHolder(
        @NonNull ResourceDataHolder holder,
        @NonNull byte[] bytes,
        @NonNull String responseMime) {

        holder.transferType = ResourceDataHolder.TransferType.NORMAL;
        holder.buffer = null;
        holder.bytes = bytes;
        holder.bitmap = null;

        if (null == holder.responseHeaders) {
            holder.responseHeaders = new HashMap<>();
        }
        holder.responseHeaders.put("Content-Type", responseMime);
    }

    //获取请求类型，比如image/png。可以协助判断mime_type
    @NonNull
    private String getMimeTypeFromHeaders(@NonNull ResourceDataHolder holder) {
        if (null == holder.responseHeaders) {
            return "";
        }

        // Only these two exact spellings are tried; any other casing yields "".
        String mimeFromHeader = holder.responseHeaders.get("Content-Type");
        if (mimeFromHeader == null) {
            mimeFromHeader = holder.responseHeaders.get("content-type");
        }
        return mimeFromHeader != null ? mimeFromHeader : "";
    }

    /**
     * Only http or https URIs with null or empty request headers qualify. For example, a request
     * carrying any request header is never read from or written to the cache, so an entry's key
     * depends on the URL alone.
     */
    private static boolean canBeCached(@NonNull ResourceDataHolder holder) {
        String uri = holder.uri;
        if (uri == null) return false;

        // 只支持http请求的缓存
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return false;
        }

        //check requestHeader
        HashMap<String, String> reqHeaders = holder.requestHeaders;
        if (null != reqHeaders && !reqHeaders.isEmpty()) {
            return false;
        }
        return true;
    }

    @Nullable
    private static byte[] loadBytesFromDisk (@NonNull String url) {
        initImageCacheIfNeed();
        if (sImageLruCache == null) {
            TLog.e(TAG, "loadBytesFromDisk failed, sImageLruCache is null, url = " + url);
            return null;
        }

        String hashUrl = hashUrl(url);
        //src: 通过url找到缓存的文件
        File cacheFile;
        try {
            DiskLruCache.Value value = sImageLruCache.get(hashUrl);
            if (value == null) {
                return null;
            }
            // Index 0 is the file that saveBytesToDisk filled with the response body.
            cacheFile = value.getFile(0);
        } catch (IOException e) {
            TLog.e(TAG, "loadBytesFromDisk failed, IOException: " + e.getMessage());
            return null;
        }

        //1.判断缓存文件是否存在
        if(cacheFile == null || !cacheFile.exists() || !cacheFile.isFile()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
            //2.读取数据
            long fileLen = cacheFile.length();
            int intLen = (int) fileLen;
            byte[] data = new byte[intLen];
            int readLen = inputStream.read(data);

            //3.判断数据长度，注意：小文件才有机会能读完一次
            if (readLen != intLen) {
                TLog.e(TAG, "loadBytesFromDisk failed, wrong length, url = " + url + ", path = " + cacheFile.getAbsolutePath() + ", len = " + readLen + ", expected = " + intLen);
                return null;
            }

            return data;
        } catch (IOException e) {
            TLog.e(TAG, "loadBytesFromDisk failed, url = " + url + ", path = " + cacheFile.getAbsolutePath(), e);
            return null;
        }
    }

    /** The MIME type kept with a cached entry, "" if none. */
    @NonNull
    private static String loadMimeFromDisk(@NonNull String url) {
        // There is no init call here because this runs only after loadBytesFromDisk has returned
        // bytes, and that requires the cache to be open.
        try {
            DiskLruCache.Value value = sImageLruCache.get(hashUrl(url));
            // Index 1 holds the string stored with editor.set(1, mime).
            return value != null ? value.getString(1) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Saves are serialized on the same class lock as initImageCacheIfNeed.
     */
    private static synchronized void saveBytesToDisk (@NonNull String url, @NonNull byte[] bytes, @NonNull String mime) {
        initImageCacheIfNeed();
        if (sImageLruCache == null) {
            TLog.e(TAG, "saveBytesToDisk failed, sImageLruCache is null, url = " + url);
            return;
        }

        //dest: 缓存文件
        String hashUrl = hashUrl(url);
        DiskLruCache.Editor editor = null;
        try {
            editor = sImageLruCache.edit(hashUrl);
            // DiskLruCache gives no editor while another edit of this key is open, so the save is
            // skipped.
            if (editor == null) {
                TLog.e(TAG, "saveBytesToDisk failed, editor is null, url = " + url);
                return;
            }

            //src: edit得到一个临时文件
            File file = editor.getFile(0);

            // The MIME is set and commit runs only after the bytes were written and flushed, so an
            // entry is never committed with a partial body.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
                fos.flush();
                editor.set(1, mime);
                editor.commit();
                TLog.i(TAG, "saveBytesToDisk success, url = " + url + ", path = " + file.getAbsolutePath());
            } catch (IOException e) {
                TLog.e(TAG, "saveBytesToDisk failed, url = " + url + ", path = " + file.getAbsolutePath(), e);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to put to disk cache", e);
            }
        } finally {
            //释放，未提交时丢弃临时文件
            if (editor != null) {
                // This runs on every exit after edit, and it drops the uncommitted entry when the
                // write threw.
                editor.abortUnlessCommitted();
            }
        }
    }

    @NonNull
    private static String hashUrl(@NonNull String url) {
        // MD5 gives the key; if MD5Util returns null, the URL's hashCode in hex is used instead.
        // Lowercasing makes the same URL map to one key whatever case the hex comes back in.
        String md5 = MD5Util.getMD5(url);
        if (md5 == null) {
            md5 = Integer.toHexString(url.hashCode());
        }

        return md5.toLowerCase();
    }

    private void cacheIfImage(@NonNull ResourceDataHolder holder) {
        //check cache
        //check url
        String url = holder.uri;
        // This is the same rule as the read path, so only entries that a later request can look up
        // are written.
        if (!canBeCached(holder)) {
            return;
        }

        //check resultCode
        if (holder.resultCode != 0) {
            return;
        }

        //check mime_type
        String mimeType = getMimeTypeFromHeaders(holder);
        // An empty MIME from getMimeTypeFromHeaders fails this check, so responses without a
        // Content-Type are not cached. For example, "image/png" passes and "text/html" does not.
        if (!mimeType.startsWith("image/")) {
            return;
        }

        //check bytes
        byte[] bytes = holder.getBytes();
        // An empty body is not stored, so a cache hit never yields a zero-length image.
        if (null == bytes || 0 == bytes.length) {
            return;
        }

        //save bytes
        saveBytesToDisk(url, bytes, mimeType);
    }


    /**
     * 发送网络请求，处理缓存
     * @param holder 请求和响应的数据的容器对象，请求阶段已设定好请求参数(包括url)，等待结果填充到holder
     * @param callback 回调
     */
    @Override
    public void handleRequestAsync(@NonNull ResourceDataHolder holder, @NonNull VfsManager.ProcessorCallback callback) {
        //check url
        String url = holder.uri;
        if (!canBeCached(holder)) {
            super.handleRequestAsync(holder, callback);
            return;
        }

        //load bytes from cache, maybe null
        byte[] bytes = loadBytesFromDisk(url);

        //hit cache, then
        if (null != bytes) {
            TLog.i(TAG, "handleRequestAsync hit cache, url = " + url + ", size = " + bytes.length);
            // The MIME comes from a second lookup of the same key. It replaces any Content-Type
            // already on the holder, or "" if none was stored.
            applyCachedDataToHolder(holder, bytes, loadMimeFromDisk(url));
            holder.resultCode = 0;

            // The request completes here and the parent processor is never called for it.
            callback.onHandleCompleted();
            return;
        }

        super.handleRequestAsync(holder, callback);
    }

    /**
     * 发送网络请求，处理缓存 - 同步版本
     * @param holder 请求和响应的数据的容器对象，请求阶段已设定好请求参数(包括url)，等待结果填充到holder
     */
    @Override
    public boolean handleRequestSync(@NonNull ResourceDataHolder holder) {
        //check url
        String url = holder.uri;
        if (!canBeCached(holder)) {
            return super.handleRequestSync(holder);
        }

        //load bytes from cache, maybe null
        byte[] bytes = loadBytesFromDisk(url);

        //hit cache, then
        if (null != bytes) {
            TLog.i(TAG, "handleRequestSync hit cache, url = " + url + ", size = " + bytes.length);
            applyCachedDataToHolder(holder, bytes, loadMimeFromDisk(url));
            holder.resultCode = 0;
            // Returns true as a handled request, without calling the parent.
            return true;
        }

        return super.handleRequestSync(holder);
    }

    /**
     * 获取到结果
     * @param holder 容器对象
     * @param callback 回调
     */
    @Override
    public void handleResponseAsync(@NonNull ResourceDataHolder holder, @NonNull VfsManager.ProcessorCallback callback) {
        //check cache
        cacheIfImage(holder);

        super.handleResponseAsync(holder, callback);
    }

    /**
     * 获取到结果后回调 - 同步版本
     * @param holder 容器对象
     */
    @Override
    public void handleResponseSync(@NonNull ResourceDataHolder holder) {
        //check cache
        cacheIfImage(holder);

        super.handleResponseSync(holder);
    }
}
