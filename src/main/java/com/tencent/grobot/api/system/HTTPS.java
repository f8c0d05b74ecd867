/*
 * Static helper that runs HTTP(S) GET and POST requests and file downloads on
 * Threads.networkExecutor, reporting results through Listener callbacks. A single private instance
 * held by Holder maps each URL to the listeners waiting on its download. download registers the
 * caller's listener, streams the body into the target file while reporting progress, then gives
 * every listener for that URL a result code with the file path and drops the entry. get and post
 * read the whole response into a string or return a redirect target. Code 0 means success, 302 a
 * redirect, and negative values errors.
 */
package com.tencent.grobot.api.system;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tencent.grobot.api.common.ApiLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HTTPS {

    private static final String TAG = "HTTPS";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Every access synchronizes on this map, since the ArrayList values are not thread-safe;
     * downloads of the same URL share one list, which exists from registration until the result is
     * delivered.
     */
    private final ConcurrentHashMap<String, ArrayList<Listener>> downloadListeners = new ConcurrentHashMap<>();

    /**
     * One listener added twice is called twice; a listener added while that URL is downloading
     * gets the remaining progress and the final result.
     */
    public static void addDownloadListener(String urlStr, Listener listener) {
        // 避免不必要的初始化
        if (listener == null) {
            return;
        }

        synchronized (Holder.INSTANCE.downloadListeners) {
            ArrayList<Listener> listeners = Holder.INSTANCE.downloadListeners.get(urlStr);
            // The first listener for a URL creates its list, and has() then reports the URL as in
            // progress.
            if (listeners == null) {
                listeners = new ArrayList<>();
                Holder.INSTANCE.downloadListeners.put(urlStr, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Returns at once; the listener learns the outcome through onHttpResponse, which carries the
     * file path.
     */
    public static void download(String urlStr, String path, Listener listener) {
        downloadInternal(urlStr, path, listener, false);
    }

    private static void downloadInternal(String urlStr, String path, Listener listener, boolean sync) {
        // An empty url or path is only logged: no listener is registered and no callback ever
        // fires.
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {
            ApiLog.i(TAG, "download error, url="+ urlStr + ", path=" + path);
            return;
        }
        // Registered before the task starts so it receives the result; a null listener is skipped,
        // but the download still runs.
        addDownloadListener(urlStr, listener);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fileOutput = null;
                HttpURLConnection conn = null;
                // Stays 0 unless a catch sets an error code, and finally always reports it.
                int code = 0; // 0 表示下载成功
                ApiLog.i(TAG, "start download:"+urlStr + ", path:"+path);
                try {
                    long startTime = System.currentTimeMillis();
                    // 创建URL对象
                    URL url = new URL(urlStr);
                    // 创建文件对象
                    File file = new File(path);
                    // 创建HttpURLConnection对象
                    conn = (HttpURLConnection) url.openConnection();
                    // Changes only HTTPS connections to one fixed host and must run before
                    // connect().
                    processUnsafeConnection(url, conn);
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.connect();
                    // 创建FileOutputStream对象
                    fileOutput = new FileOutputStream(file);
                    // 获取输入流
                    inputStream = conn.getInputStream();
                    // A missing or non-numeric Content-Length leaves fileSize 0, so progress
                    // callbacks can report a total of 0.
                    String contentLengthStr = conn.getHeaderField("Content-Length");
                    long fileSize = 0;
                    if (contentLengthStr != null) {
                        try {
                            fileSize = Long.parseLong(contentLengthStr);
                        } catch (NumberFormatException e) {
                        }
                    }
                    byte[] buffer = new byte[1024];
                    int readBytes;
                    long totalBytes = 0;
                    // Example: a 2500-byte body read in full 1024-byte chunks reports 1024, 2048,
                    // then 2500; read may return fewer bytes, and the loop ends when it returns 0
                    // or -1.
                    while ((readBytes = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, readBytes);
                        totalBytes += readBytes;
                        // Listeners run on the download thread while the map lock is held, so
                        // other listener-map calls wait until they return.
                        Holder.INSTANCE.notifyDownloadProgress(urlStr ,totalBytes, fileSize);
                    }
                    long costTime = System.currentTimeMillis() - startTime;
                    ApiLog.i(TAG, "download finish, url:"+urlStr + " size:" + totalBytes + " cost:"+costTime + "ms");
                } catch (MalformedURLException e) {
                    // -101: the URL text could not be parsed.
                    code = -101;
                    ApiLog.e(TAG, "download, MalformedURLException, url="+urlStr, e);
                } catch (IOException e) {
                    // -103: any I/O failure, including an HTTP error status that makes
                    // getInputStream throw; a partly written file stays at path.
                    code = -103;
                    ApiLog.e(TAG, "download, IOException, url="+urlStr, e);
                } catch (Throwable t) {
                    // Other throwables are reported to listeners as -1 by finally, then rethrown.
                    code = -1;
                    throw t;
                } finally {
                    // Streams are closed before listeners are told, so on success the file is
                    // complete on disk when the result arrives.
                    if (fileOutput != null) {
                        try {
                            fileOutput.close();
                        } catch (IOException e) {
                            ApiLog.e(TAG, "download, fileOutput close failed, url="+urlStr, e);
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            ApiLog.e(TAG, "download, inputStream close failed, url="+urlStr, e);
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Runs on every outcome, so each registered listener gets one result and the
                    // URL's entry is removed.
                    Holder.INSTANCE.notifyAndRemoveDownloadResult(code, urlStr, path);
                }
            }
        };
        // With sync, the transfer and every callback run on the calling thread.
        if (sync) {
            r.run();
        } else {
            Threads.networkExecutor().execute(r);
        }
    }


    public static void downloadSync(String urlStr, String path, Listener listener) {
        downloadInternal(urlStr, path, listener, true);
    }


    /**
     * Returns false only for an empty URL, with no callback; true means the request was queued,
     * not that it succeeded.
     */
    public static boolean get(String url, Listener listener) {
        if (TextUtils.isEmpty(url)) {
            ApiLog.i(TAG, "url:" + url);
            return false;
        }
        sendUrlRequest(url, METHOD_GET, null, listener);
        return true;
    }


    /**
     * Stays true until the result is delivered, even after every listener has been removed,
     * because removal leaves an empty list under the key.
     */
    public static boolean has(String urlStr) {
        boolean has;
        synchronized (Holder.INSTANCE.downloadListeners) {
            has = Holder.INSTANCE.downloadListeners.containsKey(urlStr);
        }
        return has;
    }

    /**
     * Listeners are called in registration order under the map lock; removing the entry afterwards
     * means a later download of this URL starts with no listeners.
     */
    private void notifyAndRemoveDownloadResult(int code, String urlStr, String path) {
        synchronized (downloadListeners) {
            ArrayList<Listener> listeners = downloadListeners.get(urlStr);
            if (listeners != null) {
                for (Listener listener : listeners) {
                    // 这里回调的是path而不是urlStr
                    listener.onHttpResponse(code, path);
                }
                downloadListeners.remove(urlStr);
            }
        }
    }

    private void notifyDownloadProgress(String urlStr, long totalBytes, long fileSize) {
        synchronized (downloadListeners) {
            ArrayList<Listener> listeners = downloadListeners.get(urlStr);
            if (listeners != null) {
                for (Listener listener : listeners) {
                    listener.onDownloadProgress(totalBytes, fileSize);
                }
            }
        }
    }

    /**
     * Queues a POST whose body is params as JSON text; returns false only for an empty URL.
     */
    public static boolean post(String url, JSONObject params, Listener listener) {
        if (TextUtils.isEmpty(url)) {
            ApiLog.d(TAG, "url:" + url);
            return false;
        }

        sendUrlRequest(url, METHOD_POST, params, listener);
        return true;
    }

    /**
     * Leaves the connection untouched unless it is HTTPS and its host matches exactly; otherwise
     * it installs a TLS socket factory that accepts any certificate chain and a hostname verifier
     * that accepts any name.
     */
    private static void processUnsafeConnection(URL url, HttpURLConnection conn) {
        // 对指定的测试域名强制跳过证书校验
        if (conn instanceof HttpsURLConnection && url.getHost().equals("staging.backend.example")) {
            try {
                // 信任所有证书
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());

                // 跳过域名验证
                ((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> true);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // This unchecked exception is reported as -1 in download and, through the initial
                // code, in sendUrlRequest before it propagates.
                throw new IllegalStateException("Failed to create SSL context", e);
            }
        }
    }

    /**
     * Removing the last listener leaves an empty list, so the download still runs and has() stays
     * true; the removed listener gets no further callbacks.
     */
    public static void removeDownloadListener(String urlStr, Listener listener) {
        // 避免不必要的初始化
        if (listener == null) {
            return;
        }

        synchronized (Holder.INSTANCE.downloadListeners) {
            ArrayList<Listener> listeners = Holder.INSTANCE.downloadListeners.get(urlStr);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * listener must not be null, since finally always calls it exactly once on the network thread.
     */
    private static void sendUrlRequest(String url, String method, JSONObject params, Listener listener) {
        Threads.networkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                // Starts at -1 so a failure not caught below still reports an error code.
                int code = -1;
                BufferedReader reader = null;
                StringBuilder result = new StringBuilder();
                try {

                    URL requestUrl = new URL(url);
                    conn = (HttpURLConnection) requestUrl.openConnection();
                    processUnsafeConnection(requestUrl, conn);

                    // 设置请求方法
                    conn.setRequestMethod(method);
                    // 设置请求超时时间
                    conn.setConnectTimeout(10000);
                    // Waits up to 10 s to connect and 5 s between reads.
                    conn.setReadTimeout(5000);

                    // 如果是 POST 请求，添加 JSON 参数
                    if (METHOD_POST.equals(method)) {
                        conn.setRequestProperty("Content-Type", "application/json; utf-8");
                        conn.setRequestProperty("Accept", "application/json");
                        conn.setDoOutput(true);
                        // The body is params.toString() sent as UTF-8 bytes.
                        String postData = params.toString();
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.write(postData.getBytes(StandardCharsets.UTF_8));
                        wr.flush();
                    }

                    // 获取响应码
                    int responseCode = conn.getResponseCode();

                    // 如果 responseCode 是 301 ~ 303，表示是重定向，我们需要手动处理
                    if (responseCode >= 301 && responseCode <= 303) {
                        String redirectUrl = conn.getHeaderField("location");
                        code = 302;
                        result.append(redirectUrl);
                    } else {
                        // 读取响应
                        InputStream inputStream = conn.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // readLine drops line breaks, so a body "a\nb" comes back as "ab".
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        // Any status whose body can be read counts as success.
                        code = 0;
                    }

                } catch (MalformedURLException e) {
                    code = -101;
                    ApiLog.e(TAG, "sendUrlRequest, MalformedURLException, url="+url, e);
                } catch (ProtocolException e) {
                    // -102: setRequestMethod rejected the method string.
                    code = -102;
                    ApiLog.e(TAG, "sendUrlRequest, ProtocolException, url="+url, e);
                } catch (IOException e) {
                    // -103: any other I/O failure, including error statuses where getInputStream
                    // throws.
                    code = -103;
                    ApiLog.e(TAG, "sendUrlRequest, IOException, url="+url, e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            ApiLog.e(TAG, "sendUrlRequest, reader close failed, url="+url, e);
                        }
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }

                    // On failure, result holds whatever was read before the error, usually "".
                    listener.onHttpResponse(code, result.toString());
                }
            }
        });
    }

    // 信任所有证书
    @SuppressLint("CustomX509TrustManager")
    private static class TrustAllCerts implements X509TrustManager {

        /**
         * Both check methods return normally for any input, which X509TrustManager treats as
         * acceptance; only processUnsafeConnection uses this class.
         */
        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array, not null.
            return new X509Certificate[0];
        }
    }

    /**
     * Only Holder creates the one instance.
     */
    private HTTPS() {
    }

    /**
     * Callbacks run on the network thread, or on the caller's thread for downloadSync;
     * onHttpResponse carries the file path for downloads and the response text for get and post,
     * and only downloads call onDownloadProgress.
     */
    public interface Listener {
        void onHttpResponse(int code, String result);
        void onDownloadProgress(long downloadedBytes, long fileSize);
    }

    /**
     * No-op base class, so callers override only the callbacks they need.
     */
    public static class BaseListener implements Listener {

        @Override
        public void onHttpResponse(int code, String result) {

        }

        @Override
        public void onDownloadProgress(long downloadedBytes, long fileSize) {

        }
    }

    /**
     * INSTANCE is created on the first access to Holder, and class initialization ensures it is
     * built only once even when threads race.
     */
    private static final class Holder {
        public static final HTTPS INSTANCE = new HTTPS();
    }
}
