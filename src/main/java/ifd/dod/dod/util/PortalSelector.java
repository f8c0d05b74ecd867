/*
 * Picks the portal and drone addresses from the device info. When the device reports none, it
 * falls back to the ProfileFactory default for the HR or DRONE device type.
 */
package ifd.dod.dod.util;

import androidx.annotation.NonNull;

import accel.sdk.common.api.DeviceInfo;
import accel.sdk.common.api.ProfileFactory;
import accel.sdk.common.api.ServerAddress;

public class PortalSelector {

    /**
     * 根据设备信息选取门户地址，没有则用 HR 的默认地址
     * @param deviceInfo 设备信息
     * @return 门户地址
     */
    public static ServerAddress getPortal(@NonNull DeviceInfo deviceInfo) {
        ServerAddress portal = deviceInfo.getPortalAddress();
        // Only null triggers the fallback. A non-null address from the device is used as it is.
        if (portal == null) {
            portal = ProfileFactory.getDefaultAddress(ProfileFactory.DeviceType.HR);
        }
        return portal;
    }

    public static ServerAddress getDrone(@NonNull DeviceInfo deviceInfo) {
        ServerAddress drone = deviceInfo.getDroneAddress();
        if (drone == null) {
            drone = ProfileFactory.getDefaultAddress(ProfileFactory.DeviceType.DRONE);
        }
        return drone;
    }
}
