/*
 * Requests a script list and extracts the string value of the top-level "list" field from the JSON
 * body. fetch builds the request through a caller-supplied factory, calls execute, reads
 * getResponse, and returns the parsed list only when that response counts as a success. onResult
 * stores the parsed list on the connection under the subclass key whenever a result is marked
 * updated.
 */
package accel.sdk.common.api;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import accel.sdk.core.IoUtils;
import accel.sdk.core.conn.Connection;

/*
请求脚本列表：取出 JSON 响应中的 "list" 字段，并存到连接里。
 */
public abstract class ScriptRequest extends DataRequest {

    private final Connection connection;

    public interface ScriptRequestFactory {
        ScriptRequest create(RequestOptions options, Connection connection);
    }

    protected ScriptRequest(RequestOptions options, Connection connection) {
        super(options);
        this.connection = connection;
    }

    public static String fetch(RequestOptions options, Connection connection, ScriptRequestFactory factory) {
        ScriptRequest request = factory.create(options, connection);
        request.execute(null, true);
        Response rsp = request.getResponse();
        return request.isSuccess(rsp) ? parseList(rsp) : null;
    }

    /**
     * Parse script list from http response
     * <p>
     * The script list information is in the tag "list"; a trailing ',' is appended when missing
     *
     * @param response Http response who's body contains json formatted data
     * @return Script parsed from json response
     */
    static @Nullable String parseList(Response response) {
        if(response == null) {
            return null;
        }
        byte[] rspData = response.getBody();
        if(rspData == null || rspData.length == 0) {
            return null;
        }
        // Reads the body as a stream of JSON tokens and stops at the first "list" field, so the
        // rest of the object is never parsed.
        JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(rspData)));
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // Any other field is skipped whole, nested values included, so the order of fields
                // in the body does not matter.
                if ("list".equals(jsonReader.nextName())) {
                    String list = jsonReader.nextString();
                    if(!TextUtils.isEmpty(list)) {
                        // Guarantees a trailing comma. For example "a,b" becomes "a,b,", while
                        // "a,b," and an empty string are returned unchanged.
                        if (list.charAt(list.length() - 1) != ',') {
                            return list + ",";
                        }
                    }
                    return list;
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException | RuntimeException | AssertionError e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(jsonReader);
        }
        return null;
    }

    protected abstract String getKey();

    @Override
    protected void onResult(@Nullable Response response) {
        super.onResult(response);
        if (response != null && response.updated) {
            // parseList may return null, for example when the body has no "list" field, and that
            // null is passed to putString as is.
            connection.putString(0, getKey(), parseList(response));
        }
    }
}
