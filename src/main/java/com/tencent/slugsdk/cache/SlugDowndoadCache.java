/*
 * Keeps a local cache directory in line with a preload JSON description, and also schedules mini
 * program downloads. The constructor runs parsePreloadCache. It reads the static, data and source
 * sections and compares each listed url and version against the existing files and the map saved
 * in cacheConfig.hashmap. It then rewrites that map and queues the stale urls through
 * downloadSource and the changed mini programs through downloadMinProgram on the shared thread
 * pool. Each source download writes a temp file and renames it into place, and after the last one
 * finishes, shutdown deletes every file in the directory that the current list does not name.
 */
package com.tencent.slugsdk.cache;

import android.content.Context;

import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlugDowndoadCache {

    /**
     * Name of the serialized url/version map inside localCacheDir; shutdown never deletes it.
     */
    final public static String LOCALCACHEFILE_NAME = "cacheConfig.hashmap";
    private final static String TAG = "SlugDowndoadCache";
    /**
     * Extra argument to getMd5FileName that gives an in-progress download a separate file name
     * from the finished file.
     */
    private static final String TEMPTAG = "temp";
    /**
     * Top-level section keys, read in this order; a missing key is skipped.
     */
    private static final String[] ROOTS = new String[]{"static","data","source"};

    private static final String KEY_ENABLECACHE = "enableCache";
    private static final String KEY_LIST = "list";
    private static final String KEY_URL = "url";
    private static final String KEY_VERSION = "version";

    /**
     * Full path of cacheConfig.hashmap inside localCacheDir.
     */
    private String localCacheUrl;
    private ThreadPoolExecutor threadPool;
    private String localCacheDir;
    /**
     * Md5 file names of every url listed in an enabled section, whether or not it needs
     * downloading; shutdown keeps these files. Stays null when cacheJson is null.
     */
    private ArrayList<String> cacheSourceList;
    /**
     * Counts finished source download tasks; the task that reaches the list size triggers cleanup.
     */
    private final AtomicInteger downloadCount = new AtomicInteger();
    private Context ctx;


    /**
     * Parsing and download scheduling start here, so work is already queued on threadPool when the
     * constructor returns; errors are only logged.
     */
    public SlugDowndoadCache(Context context, ThreadPoolExecutor threadPool, String localCacheDir, JSONObject cacheJson) {
        try {
            this.ctx = context;
            this.threadPool = threadPool;
            this.localCacheDir = localCacheDir;
            localCacheUrl = localCacheDir + File.separator + LOCALCACHEFILE_NAME;
            parsePreloadCache(cacheJson);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * 线程池执行任务，下载小程序，并保存到本地
     * @param list 待下载的列表
     */
    private void downloadMinProgram(JSONArray list) {
        try {
            SlugLog.i(TAG, "start downloadMinProgram list size:" + list.length());
            int index = 0;
            int taskSize = list.length();
            // 下载每个小程序，并在线程池中执行
            for (index = 0; index < taskSize; index++) {
                // Copied to a final local so each task reads its own list entry.
                final int i = index;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SlugLog.i(TAG, "start downloadMinProgram() thread");
                        try {
                            // 获取小程序参数
                            JSONObject miniProgram = list.getJSONObject(i);
                            // The keys downloadURL, appid and version are all required; an entry
                            // missing any of them is logged and skipped, and the other entries are
                            // unaffected.
                            String url = miniProgram.getString("downloadURL");
                            String appid = miniProgram.getString("appid");
                            String version = miniProgram.getString("version");
                            // 下载小程序zip下来，并保存在本地路径
                            MinProgramUtil.downloadMiniProgramZip(ctx,url,appid,version);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                };
                // Tasks run on the pool concurrently, with no fixed completion order.
                threadPool.execute(runnable);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void downloadSource(final ArrayList<String> list) {
        SlugLog.i(TAG, "start downloadSource()");
        try {
            // With nothing to download, cleanup runs at once instead of waiting for a last task to
            // finish.
            if (list == null || list.isEmpty() ) {
                SlugLog.i(TAG, "list is null");
                shutdown();
                return;
            }
            // Reset before any task is queued, so the count is compared against this list only.
            downloadCount.set(0);
            for (final String url : list) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SlugLog.i(TAG, "start downloadSource() thread " + url);
                        try {
                        // downloadFile hands the stream to this callback; returning false,
                        // including when the temp name cannot be built, marks the download as
                        // failed.
                        boolean isSucc = SlugFile.downloadFile(url, new SlugFile.DownloadCallback() {
                            @Override
                            public boolean callback(InputStream is) {
                                FileOutputStream fos = null;
                                String tempMd5FileName;
                                try {
                                    tempMd5FileName = SlugFile.getMd5FileName(url,TEMPTAG);
                                } catch (SlugException e) {
                                    return false;
                                }
                                try {
                                    // Writes to the temp name first, so a partly written download
                                    // never replaces the finished file.
                                    String temp = localCacheDir + File.separator+tempMd5FileName;
                                    fos = new FileOutputStream(temp);
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    // Copies 1024 bytes at a time until read returns -1 at end of
                                    // stream.
                                    while ((len = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                    return false;
                                }finally {
                                    // Closed in finally so the handle is released on both success
                                    // and failure.
                                    if (fos!=null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return true;
                            }

                        });

                        // 下载完成后，修改文件名
                        String tempMd5FileName = SlugFile.getMd5FileName(url,TEMPTAG);
                        // Same temp path the callback wrote to, rebuilt from the url.
                        String temp = localCacheDir + File.separator+tempMd5FileName;
                        String md5FileName = SlugFile.getMd5FileName(url, null);
                        String md5File = localCacheDir + File.separator + md5FileName;

                        // The old finished file is removed whether or not the new download
                        // succeeded, so a failed update leaves no file for this url rather than
                        // the previous version.
                        SlugFile.deleteFile(md5File);
                        if (isSucc) {
                            SlugLog.i(TAG, "md5FileName:" + md5File + ";url:" + url);
                            SlugFile.renameFile(temp, md5File);
                        } else {
                            SlugFile.deleteFile(temp);
                            SlugLog.d(TAG,  "download failed url is " + url);
                        }
                        // Example: with 3 urls, whichever task's increment returns 3 runs
                        // shutdown, whatever order they finish in.
                        if (downloadCount.incrementAndGet() >= list.size()) {
                            shutdown();
                        }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        SlugLog.i(TAG, "end downloadSource() thread " + url);
                    }
                };
                threadPool.execute(runnable);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        SlugLog.i(TAG, "end downloadSource()");
    }

    private void parsePreloadCache(JSONObject cacheJson) {
        SlugLog.i(TAG, "start parsePreloadCache()");
        try {
            // cacheJson为空时，直接删除source下的所有文件
            if(cacheJson == null) {
                // Without a config, the map file is deleted and cacheSourceList is still null, so
                // shutdown removes every other file in the directory too.
                SlugFile.deleteFile(localCacheUrl);
                shutdown();
                return;
            }

            // Urls that need a fresh download, handed to downloadSource at the end.
            ArrayList<String> updateSourceList = new ArrayList<>();
            // Rebuilt from scratch, so entries for urls no longer listed drop out when the map is
            // written back.
            HashMap<String, Object> cacheMap = new HashMap<>();
            cacheSourceList = new ArrayList<>();
            for (int i = 0; i < ROOTS.length; i++) {
                SlugLog.d(TAG, "" + ROOTS[i]);
                JSONObject jsonObject;
                try {
                    jsonObject = cacheJson.getJSONObject(ROOTS[i]);
                } catch (JSONException e) {
                    SlugLog.e(TAG, "不存在字段："+ROOTS[i]);
                    continue;
                }

                boolean enableCache;
                try {
                    // getBoolean throws when the key is absent or not a boolean, which leads to
                    // the default below.
                    enableCache = jsonObject.getBoolean(KEY_ENABLECACHE);
                } catch (JSONException e) {
                    SlugLog.e(TAG, ROOTS[i] + "对象不存在enableCache字段");
                    // 如果不存在enableCache字段，则默认开启预缓存
                    enableCache = true;
                }
                if (!enableCache) {
                    continue;
                }

                JSONArray cacheList;
                try {
                    cacheList = jsonObject.getJSONArray(KEY_LIST);
                } catch (JSONException e) {
                    SlugLog.e(TAG, e);
                    continue;
                }

                int length = cacheList.length();
                // 缓存文件的内容
                Object localCacheObject = SlugFile.readMapFromFile(localCacheUrl);
                for (int index = 0; index < length; index ++) {
                    try {
                        JSONObject entry = cacheList.getJSONObject(index);
                        String url = entry.getString(KEY_URL);
                        String version = entry.getString(KEY_VERSION);
                        // The md5 name of the url is both the file name on disk and the key in the
                        // map.
                        String md5file = SlugFile.getMd5FileName(url, null);
                        String file = localCacheDir + File.separator + md5file;
                        // Recorded before the version check, so files that are already current
                        // survive shutdown.
                        cacheSourceList.add(md5file);
                        // 用于标识某个url是否需要下载
                        boolean isDownload = false;
                        try {
                            //　在json中更新和本地json更新比较，如果不同，则下载
                            if (!SlugFile.isExist(file)) {
                                isDownload = true;
                            } else if (localCacheObject instanceof HashMap) {
                                HashMap<String, Object> localMap = (HashMap<String, Object>)localCacheObject;
                                Map localEntry = (Map<String, Object>)localMap.get(md5file);
                                String localVersion = (String)localEntry.get(KEY_VERSION);
                                if (!localVersion.equals(version)) {
                                    isDownload = true;
                                }
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                        if (isDownload) {
                            updateSourceList.add(url);
                        }
                        // 更新map
                        Map<String, Object> value = new HashMap<>();
                        value.put(KEY_URL, url);
                        value.put(KEY_VERSION, version);
                        cacheMap.put(md5file, value);

                    } catch (JSONException | SlugException e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }

            // 更新后的map序列化到本地文件中
            SlugFile.writeMapToFile(localCacheUrl, cacheMap);


            // 更新小程序列表
            try {

                // The map is written before any download runs, so it records the listed versions
                // even for files still in flight. Any exception in this section, including a
                // missing mini_program or enableCache key, skips only the mini programs, and
                // source downloads still start afterwards.
                SlugLog.i(TAG,"start parse mini_program");
                // 解析小程序缓存数组
                JSONObject miniProgramJson = cacheJson.getJSONObject("mini_program");
                // Unlike in the source sections, enableCache is required here; a missing key skips
                // the whole mini program section.
                boolean enableCache = miniProgramJson.getBoolean("enableCache");
                if(enableCache){
                    JSONArray miniProgramList = miniProgramJson.getJSONArray(KEY_LIST);
                    JSONArray updateMinProgramList = new JSONArray();

                    // 获取本地小程序配置
                    JSONObject localMiniProgramInfo = MinProgramUtil.getLocalMiniProgramInfo(ctx);
                    // A mini program is queued when its appid is absent locally, when its version
                    // differs, or when its path under localminiprogramDir does not exist.
                    int miniProgramListSize = miniProgramList.length();
                    for(int i = 0 ; i < miniProgramListSize;i++){
                        JSONObject miniProgramObject = miniProgramList.getJSONObject(i);
                        String appid = miniProgramObject.getString("appid");
                        String appVersion = miniProgramObject.getString("version");

                        // 判断本地是否已有该appid

                        if (localMiniProgramInfo == null || !localMiniProgramInfo.has(appid)) {
                            // 如果是新增的，则加入下载队列
                            updateMinProgramList.put(miniProgramObject);
                        } else {
                                // 判断版本号是否有差异,还要判断miniprogramZip下是否存在文件
                            JSONObject localAppInfo = localMiniProgramInfo.getJSONObject(appid);
                            String localAppVersion = localAppInfo.getString("version");
                            if (!localAppVersion.equals(appVersion)) {
                                //版本有差异，加入下载队列
                                updateMinProgramList.put(miniProgramObject);
                            } else {
                                // 判断缓存目录下是否存在
                                if (MinProgramConfig.localminiprogramDir == null) {
                                    // Fills the shared static path on first use, so later lookups
                                    // reuse it.
                                    MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(ctx) + "miniprogramZip";
                                }
                                // The path is checked by appid alone, without the version.
                                String zipfile = MinProgramConfig.localminiprogramDir +File.separator +appid;
                                if (!new File(zipfile).exists()) {
                                    updateMinProgramList.put(miniProgramObject);
                                }
                            }
                        }
                    }

                    // 下载需更新的小程序
                    if (updateMinProgramList.length() > 0) {
                        // Mini program tasks are not counted in downloadCount, so when shutdown
                        // runs depends only on the source downloads.
                        downloadMinProgram(updateMinProgramList);
                    }else{
                        SlugLog.i(TAG,"updateMinProgramList is null");
                    }

                }
            } catch (Exception e){
                SlugLog.e(TAG, e);
            }

            // 执行下载任务
            downloadSource(updateSourceList);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        SlugLog.i(TAG, "end parsePreloadCache()");
    }

    private void shutdown() {
        SlugLog.i(TAG, "start shutdown()");
        try {
            // Yields bare file names, which are compared with the md5 names in cacheSourceList.
            ArrayList<String> localCacheList = SlugFile.getFilesByDir(localCacheDir);
            if (localCacheList != null && !localCacheList.isEmpty()) {
                for (String fileName : localCacheList) {
                    // Keeps the map file and every file named in the current list, and deletes the
                    // rest. Example: if the list names only A and the directory holds A, B and
                    // cacheConfig.hashmap, only B is deleted.
                    if (!LOCALCACHEFILE_NAME.equals(fileName) && (cacheSourceList == null || !cacheSourceList.contains(fileName))) {
                        SlugFile.deleteFile(localCacheDir + File.separator + fileName);
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        SlugLog.i(TAG, "end shutdown()");
    }

}
