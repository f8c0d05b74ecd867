/*
 * Fetches portal portrait data through the DataRequest base and keeps the response bytes on the
 * connection under a fixed key. requestWithCallback performs the request, caches a successful
 * response, turns a failed one into null, and then passes the result to complete. onResult caches
 * again whenever a later result is flagged as updated.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.sdk.core.conn.Connection;

/**
 * 门户画像请求
 */
public class PortraitRequest extends DataRequest {

    @NonNull
    private final Connection connection;

    protected PortraitRequest(@NonNull RequestOptions options, @NonNull Connection connection, @Nullable OnReadyListener onReadyListener) {
        super(options, onReadyListener);
        this.connection = connection;
    }

    /**
     * 请求门户画像，并把画像数据缓存到当前连接中
     * @param options 请求选项
     * @param connection 网络连接
     */
    public static void request(@NonNull RequestOptions options, @NonNull Connection connection) {
        requestWithCallback(options, connection, null);
    }

    /**
     * 请求门户画像，并把画像数据缓存到当前连接中
     * @param options 请求选项
     * @param connection 网络连接
     * @param onReadyListener 结果入缓存后的回调
     */
    public static void requestWithCallback(@NonNull RequestOptions options, @NonNull Connection connection, @Nullable OnReadyListener onReadyListener) {
        PortraitRequest request = new PortraitRequest(options, connection, onReadyListener);
        Response response = request.performRequest();
        if(response != null) {
            if(request.isSuccess(response)) {
                request.saveToCache(response);
            } else {
                // A response that is not a success is dropped, so complete receives null instead
                // of the unsuccessful response.
                response = null;
            }
        }
        request.complete(response);
    }

    private void saveToCache(@Nullable Response response) {
        if (response != null) {
            byte[] portraitData = response.data;
            if (portraitData != null) {
                // Written only when the payload is non-null, so a response without data leaves
                // whatever was stored earlier untouched.
                connection.putBytes(0, "key_portal_portraits", portraitData);
            }
        }
    }

    @Override
    protected void onResult(@Nullable Response response) {
        super.onResult(response);
        // Only results marked updated are re-cached, so an unchanged result does not rewrite the
        // stored bytes.
        if(response != null && response.updated) {
            saveToCache(response);
        }
    }

    /**
     * The cache key and the path are the same string and are supplied to the base request together
     * with the version.
     */
    @Override
    @NonNull
    protected String getCacheKey() {
        return "portraits";
    }

    @Override
    @NonNull
    protected String getPath() {
        return "portraits";
    }

    @NonNull
    @Override
    protected String getVersion() {
        return "v3";
    }

}
