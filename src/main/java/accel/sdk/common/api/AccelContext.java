/*
 * Binds request options to one shared connection and offers two background fetches. requestScript
 * stores the fetched script list on the connection and fills the returned handle. requestNodes
 * waits for the portrait request's callback and then reads the nodes back from the connection.
 * Both return their handle at once and call the optional listener on the pool thread when done.
 * The load methods read whatever is stored now and do no network work.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import accel.sdk.core.conn.Connection;
import ifd.dod.dod.thread.ThreadPools;

/**
 * The data the tunnel needs, kept on its connection: the script list (ScriptRequest) and the accel nodes of the
 * portal portrait (PortraitRequest).
 */
public class AccelContext {

    /**
     * Computed once at class load. The same key stores the list in requestScript, reads it in
     * loadScriptData and is handed to ScriptRequest through getKey.
     */
    private static final String SCRIPT_KEY = new ScriptData().getScope();

    @NonNull
    private final RequestOptions options;
    @NonNull
    private final Connection connection;

    public AccelContext(@NonNull RequestOptions options, @NonNull Connection connection) {
        this.options = options;
        this.connection = connection;
    }

    private static class ScriptListRequest extends ScriptRequest {

        ScriptListRequest(RequestOptions options, Connection connection) {
            super(options, connection);
        }

        @Override
        protected String getKey() {
            return SCRIPT_KEY;
        }

        @NonNull
        @Override
        protected String getCacheKey() {
            return "scripts";
        }

        @NonNull
        @Override
        protected String getPath() {
            return "scripts";
        }

        @NonNull
        @Override
        protected String getVersion() {
            return "v2";
        }
    }

    /** The nodes kept on the connection, or null before any portrait arrived. */
    @Nullable
    public AccelNodes.NodeData loadNodeData() {
        // Reads slot 0 under key_portal_portraits; parse turns missing, empty or malformed bytes
        // into null.
        return AccelNodes.NodeData.parse(connection.getBytes(0, "key_portal_portraits"));
    }

    /** The script list kept on the connection, or null before any arrived. */
    @Nullable
    public byte[] loadScriptData() {
        String list = connection.getString(0, SCRIPT_KEY);
        // The stored string is turned back into UTF-8 bytes, the same way requestScript fills the
        // handle.
        return list == null ? null : list.getBytes(StandardCharsets.UTF_8);
    }

    public ScriptHandle requestScript(@Nullable final DataRequest.OnReadyListener listener) {
        final ScriptHandle handle = new ScriptHandle();
        ThreadPools.runAsync(() -> {
            String list = ScriptRequest.fetch(options, connection, ScriptListRequest::new);
            // A null fetch result stores nothing and leaves the handle's data unset, but the
            // listener below is still called.
            if (list != null) {
                // Stored on the connection before the handle is filled, so loadScriptData already
                // returns the list once a listener reads the handle.
                connection.putString(0, SCRIPT_KEY, list);
                handle.data.setData(list.getBytes(StandardCharsets.UTF_8));
            }
            if (listener != null) {
                listener.onReady();
            }
        });
        return handle;
    }

    public AccelNodes requestNodes(@Nullable final DataRequest.OnReadyListener listener) {
        final AccelNodes nodes = new AccelNodes();
        ThreadPools.runAsync(() -> PortraitRequest.requestWithCallback(options, connection, () -> {
            // Reads the nodes back from the connection instead of taking them from the callback,
            // so nodes.data stays null when the stored portrait cannot be parsed.
            nodes.data = loadNodeData();
            if (listener != null) {
                listener.onReady();
            }
        }));
        return nodes;
    }

    public AccelNodes.NodeData getNodeData(@NonNull AccelNodes nodes) {
        // Null until requestNodes' callback has run, and also after an unreadable portrait.
        return nodes.data;
    }

    public byte[] getScriptData(@NonNull ScriptHandle handle) {
        return handle.data.getData();
    }
}
