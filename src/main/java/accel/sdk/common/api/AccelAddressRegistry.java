package accel.sdk.common.api;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import accel.sdk.core.conn.Connection;
import accel.sdk.core.net.AddressResolver;

public class AccelAddressRegistry {

    /**
     * 手工添加的加速地址
     */
    private static class AccelAddress {
        public int protocol;
        public String address;
        public int port;

        AccelAddress(int protocol, String address, int port) {
            this.protocol = protocol;
            this.address = address;
            this.port = port;
        }

    }

    /**
     * 维护用户手工添加的{@link AccelAddress accel address}
     */
    private static List<AccelAddress> accelAddresses;

    /**
     * Case-insensitive "tcp" maps to protocol 2; any other tag maps to 1.
     */
    public static int getProtocol(String tag) {
        if ("tcp".compareToIgnoreCase(tag) == 0) return 2;
        else return 1;
    }

    /**
     * 清空 {@link AccelAddressRegistry#accelAddresses}
     */
    public synchronized static void clear() {
        if (accelAddresses != null) {
            accelAddresses.clear();
            accelAddresses = null;
        }
    }

    /**
     * 把手工添加的加速地址加到连接上，然后清空
     *
     * @param connection the connection
     */
    public synchronized static void applyTo(@NonNull Connection connection) {
        // Null means nothing was added since the last clear, so nothing is applied.
        if (accelAddresses == null) return;

        for (AccelAddress accelAddress : accelAddresses) {
            connection.addAccelAddress(accelAddress.protocol, accelAddress.address, accelAddress.port);
        }
        // Entries are applied once: the list is dropped afterwards, so a second applyTo adds
        // nothing.
        AccelAddressRegistry.clear();
    }

    public static boolean isValidAddress(String tag, String ip, int port) {

        // Valid ports are 1..65535; 0 and 65536 are rejected.
        if (port <= 0 || port >= 65536) {
            Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
            return false;
        }

        if (tag == null) {
            Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
            return false;
        }

        // ip must be accepted by AddressResolver.parseAddress.
        if (AddressResolver.parseAddress(ip) == null) {
            Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
            return false;
        }

        return true;

    }

    /**
     * 添加一个加速地址，参数不合法时忽略
     *
     * @param tag : "tcp"（不区分大小写）或其它协议
     * @param ip   : IP address
     * @param port : port number, must be in range of 1~65535
     */
    public synchronized static void addAddress(String tag, String ip, int port) {

        // The list is created even when the arguments turn out invalid. applyTo and clear hold the
        // same lock, so an address added meanwhile waits instead of being cleared unapplied.
        if (accelAddresses == null) {
            accelAddresses = new CopyOnWriteArrayList<>();
        }

        if (isValidAddress(tag, ip, port)) {
            accelAddresses.add(new AccelAddress(getProtocol(tag), ip, port));
        }
    }

}
