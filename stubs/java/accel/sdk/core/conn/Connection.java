package accel.sdk.core.conn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the accelerator's tunnel connection (the vendor's native core, not rebuilt): keeps the values,
 * addresses, nodes and script that the SDK hands it, and opens only with nodes and a script (kept while open).
 */
public class Connection {

    private final Map<String, Object> values = new TreeMap<>();
    private final List<String> accelAddresses = new ArrayList<>();
    private List<String> nodes;
    private String script;
    private boolean open;
    private static volatile Connection last;

    public Connection() {
        last = this;
    }

    /** The connection made last, for the engine's and the tests' look at what the tunnel was given. */
    public static Connection last() {
        return last;
    }

    public synchronized void putBytes(int slot, String key, byte[] value) {
        values.put(slot + ":" + key, value);
    }

    public synchronized byte[] getBytes(int slot, String key) {
        Object value = values.get(slot + ":" + key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public synchronized void putString(int slot, String key, String value) {
        values.put(slot + ":" + key, value);
    }

    public synchronized String getString(int slot, String key) {
        Object value = values.get(slot + ":" + key);
        return value instanceof String ? (String) value : null;
    }

    /** protocol 2 = tcp, 1 = udp */
    public synchronized void addAccelAddress(int protocol, String ip, int port) {
        accelAddresses.add((protocol == 2 ? "tcp" : "udp") + "/" + ip + ":" + port);
    }

    public synchronized void clearAccelAddresses() {
        accelAddresses.clear();
    }

    public synchronized boolean open(List<String> nodes, byte[] script) {
        open = nodes != null && !nodes.isEmpty() && script != null && script.length > 0;
        this.nodes = open ? new ArrayList<>(nodes) : null;
        this.script = open ? new String(script, StandardCharsets.UTF_8) : null;
        return open;
    }

    public synchronized void close() {
        open = false;
        nodes = null;
        script = null;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized String toString() {
        StringBuilder s = new StringBuilder("tunnel ").append(open ? "open" : "closed").append(" nodes=").append(nodes)
                .append(" script=").append(script)
                .append(" addresses=").append(accelAddresses);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof String) {
                s.append(' ').append(e.getKey().substring(e.getKey().indexOf(':') + 1)).append('=').append(e.getValue());
            }
        }
        return s.toString();
    }
}
