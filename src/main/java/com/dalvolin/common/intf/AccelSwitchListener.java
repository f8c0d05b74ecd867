package com.dalvolin.common.intf;

/**
 * Told when the accel switches change and when a delay query has its answer.
 */
public interface AccelSwitchListener {

    /**
     * @param accelOn     whether the tunnel is open
     * @param wifiAccelOn whether accel on Wi-Fi is allowed
     */
    void onAccelSwitch(boolean accelOn, boolean wifiAccelOn);

    /** @param delayMillis round trip to the UDP echo address, -1 when none answered */
    void onAccelDelay(int delayMillis);
}
