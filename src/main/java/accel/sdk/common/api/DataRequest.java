/*
 * Each subclass names a cache key, a path and a version. execute runs performRequest on an
 * executor or inline; complete then stores the result, calls onResult and tells the listener, in
 * that order. A process-wide cache, keyed by server, scope, cache key and user, keeps successful
 * answers so the next call can send their ETag. getResponse exposes the last completed result.
 */
package accel.sdk.common.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Executor;

import accel.sdk.common.IoUtils;
import accel.sdk.common.http.HttpClient;

/**
 * GET /api/{version}/{scope}/{path}?userId= from the accel server. The last good answer is kept for ten minutes
 * and sent back as If-None-Match; a 304 gives that answer again with updated = false.
 */
public abstract class DataRequest {

    private static final String TAG = "AccelData";

    /**
     * Static, so every subclass and instance shares it; 10 * 60 * 1000 is 600000 ms.
     */
    private static final TimedCache<String, Response> cache = new TimedCache<>(10 * 60 * 1000L);

    public interface OnReadyListener {
        void onReady();
    }

    public static class Response {
        public final int status;
        public final byte[] data;
        /** false when the server's data is the same as the kept answer */
        public final boolean updated;
        final String etag;

        Response(int status, byte[] data, boolean updated, String etag) {
            this.status = status;
            this.data = data;
            this.updated = updated;
            this.etag = etag;
        }

        public byte[] getBody() {
            return data;
        }
    }

    @NonNull
    protected final RequestOptions options;
    @Nullable
    private final OnReadyListener onReadyListener;
    /**
     * Volatile because complete may run on an executor thread while getResponse is read on
     * another. It is null until complete runs, and also after a failed request.
     */
    private volatile Response response;

    protected DataRequest(@NonNull RequestOptions options) {
        this(options, null);
    }

    protected DataRequest(@NonNull RequestOptions options, @Nullable OnReadyListener onReadyListener) {
        this.options = options;
        this.onReadyListener = onReadyListener;
    }

    @NonNull
    protected abstract String getCacheKey();

    @NonNull
    protected abstract String getPath();

    @NonNull
    protected abstract String getVersion();

    /** Runs the request on the executor, or here when sync or no executor is given. */
    public void execute(@Nullable Executor executor, boolean sync) {
        Runnable job = () -> complete(performRequest());
        if (sync || executor == null) {
            job.run();
        } else {
            executor.execute(job);
        }
    }

    @Nullable
    protected Response performRequest() {
        // For example, cache key scripts for user u1 under scope gamemaster ends in
        // "|gamemaster|scripts|u1". The scope is read from AppInfo at call time, so a changed
        // scope uses a separate entry.
        String key = options.server + "|" + AppInfo.scope + "|" + getCacheKey() + "|" + options.userId;
        Response kept = cache.get(key);
        try {
            // A null userId encodes to an empty string, giving "?userId=" with no value.
            URL url = new URL(options.server.scheme, options.server.host, options.server.port,
                    "/api/" + getVersion() + "/" + AppInfo.scope + "/" + getPath() + "?userId=" + IoUtils.encode(options.userId));
            HttpURLConnection connection = new HttpClient(15000, 15000).buildRequest(url, HttpClient.Method.GET, null);
            // The validator is sent only when a kept answer has an ETag.
            if (kept != null && kept.etag != null) {
                connection.setRequestProperty("If-None-Match", kept.etag);
            }
            HttpClient.Response rsp = HttpClient.execute(connection, null);
            // A 304 becomes a 200 carrying the kept bytes with updated false. A 304 with nothing
            // kept falls through as a plain, non-success 304 response.
            if (rsp.status == HttpURLConnection.HTTP_NOT_MODIFIED && kept != null) {
                return new Response(HttpURLConnection.HTTP_OK, kept.data, false, kept.etag);
            }
            // updated is true when nothing was kept or the bytes differ, so the same body under a
            // new ETag still counts as not updated.
            Response result = new Response(rsp.status, rsp.body, kept == null || !Arrays.equals(kept.data, rsp.body),
                    connection.getHeaderField("ETag"));
            // Only 2xx responses with a non-empty body replace the cache entry, so a failure
            // leaves the previous good answer for the next If-None-Match.
            if (isSuccess(result)) {
                cache.put(key, result);
            }
            return result;
        } catch (IOException e) {
            // I/O failures, a malformed URL included, give null instead of throwing; complete
            // still runs with that null.
            Log.w(TAG, "request " + getPath() + " failed: " + e);
            return null;
        }
    }

    protected boolean isSuccess(@Nullable Response response) {
        // status / 100 == 2 accepts 200 to 299, but a 204 with an empty body is still not a
        // success.
        return response != null && response.status / 100 == 2 && response.data != null && response.data.length > 0;
    }

    /** Keeps the response, hands it to onResult, then tells the listener. */
    protected void complete(@Nullable Response response) {
        // Stored before the callbacks, so a listener calling getResponse already sees this result.
        this.response = response;
        onResult(response);
        if (onReadyListener != null) {
            onReadyListener.onReady();
        }
    }

    protected void onResult(@Nullable Response response) {
    }

    @Nullable
    public Response getResponse() {
        return response;
    }
}
