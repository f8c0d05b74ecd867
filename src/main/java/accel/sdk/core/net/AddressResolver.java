package accel.sdk.core.net;

import android.net.InetAddresses;

import androidx.annotation.Nullable;

import java.net.InetAddress;

public class AddressResolver {

    /** A numeric IPv4/IPv6 address, or null for anything else (no name lookup). */
    @Nullable
    public static InetAddress parseAddress(String ip) {
        if (ip == null || !InetAddresses.isNumericAddress(ip)) {
            return null;
        }
        return InetAddresses.parseNumericAddress(ip);
    }
}
