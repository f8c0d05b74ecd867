/*
 * buildRequest opens a connection and sets both timeouts, the method and an optional content type.
 * The static execute then writes the body for POST, reads the status and the whole body, and
 * always disconnects. Callers handle no streams: everything read comes back as a status plus a
 * byte array. Error statuses are returned as data rather than thrown.
 */
package accel.sdk.common.http;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection requests for the accel API.
 */
public class HttpClient {

    public enum Method {
        GET, POST
    }

    public enum ContentType {
        JSON("application/json; charset=utf-8");

        public final String description;

        ContentType(String description) {
            this.description = description;
        }
    }

    public static class Response {
        public final int status;
        public final byte[] body;

        public Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public String toString() {
            // Shows only the byte count, 0 for a null body, never the body itself.
            return "Response{status=" + status + ", bytes=" + (body == null ? 0 : body.length) + "}";
        }
    }

    /**
     * Milliseconds, passed straight to the connection; under HttpURLConnection rules, 0 means no
     * timeout.
     */
    private final int connectTimeout;
    private final int readTimeout;

    public HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public HttpURLConnection buildRequest(URL url, Method method, @Nullable String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method.name());
        // Only POST enables output, and execute uses this flag to decide whether to send a body.
        connection.setDoOutput(method == Method.POST);
        if (contentType != null) {
            // Left out when null, as DataRequest does for its GETs.
            connection.setRequestProperty("Content-Type", contentType);
        }
        return connection;
    }

    /** Sends the body (POST) and reads the status and the whole response body. */
    public static Response execute(HttpURLConnection connection, @Nullable byte[] body) throws IOException {
        try {
            if (connection.getDoOutput()) {
                // A POST with a null body still opens and closes the output stream, so it sends an
                // empty body.
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which can be null; the body
            // then comes back empty instead of failing.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until the end of the stream.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            return new Response(status, data.toByteArray());
        } finally {
            // Runs on every path, exceptions included, so the connection is released before the
            // caller gets the result.
            connection.disconnect();
        }
    }
}
