/*
 * Immutable pair captured at construction, so a context built before sign-in keeps a null userId.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;

/**
 * Where a DataRequest goes (the accel server) and for which user.
 */
public class RequestOptions {

    @NonNull
    public final ServerAddress server;
    public final String userId;

    public RequestOptions(@NonNull ServerAddress server, String userId) {
        this.server = server;
        this.userId = userId;
    }
}
