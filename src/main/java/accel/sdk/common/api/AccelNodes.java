/*
 * Holds the result of a node fetch in a volatile field that AccelContext writes on a pool thread
 * and other threads read. NodeData.parse turns portrait JSON into a read-only list of node
 * strings, and returns null for anything it cannot read.
 */
package accel.sdk.common.api;

import android.util.JsonReader;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import accel.sdk.core.IoUtils;

/**
 * A node download in progress; its data is set when the portal portrait has arrived.
 */
public class AccelNodes {

    volatile NodeData data;

    /**
     * The accel nodes ("ip:port") of the portal portrait, JSON {"nodes": ["ip:port", ...]}.
     */
    public static class NodeData {
        public final List<String> nodes;

        NodeData(List<String> nodes) {
            // Wrapped in a read-only view so callers cannot change the public field's contents.
            this.nodes = Collections.unmodifiableList(nodes);
        }

        @Nullable
        static NodeData parse(@Nullable byte[] portrait) {
            // Null or zero-length input means no portrait has arrived yet.
            if (portrait == null || portrait.length == 0) {
                return null;
            }
            List<String> nodes = new ArrayList<>();
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(portrait)));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    if ("nodes".equals(reader.nextName())) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            nodes.add(reader.nextString());
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException | RuntimeException e) {
                Log.w("AccelData", "bad portrait: " + e);
                return null;
            } finally {
                // Runs after either return path, so the reader is closed exactly once.
                IoUtils.closeQuietly(reader);
            }
            return new NodeData(nodes);
        }
    }
}
