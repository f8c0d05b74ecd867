/*
 * Listens to the accelerometer between start and stop. It calls the listener when total
 * acceleration passes SHAKE_G, with at least GAP_MS between calls.
 */
package com.tencent.grobot.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** Tells of a shake: acceleration past SHAKE_G times gravity, at most once a second. */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G = 2.5f;
    private static final long GAP_MS = 1000;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starts at -GAP_MS so the first shake always counts, since uptimeMillis is never negative.
     */
    private long lastShake = -GAP_MS;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a sensor service or an accelerometer, start does nothing and no shake is ever
        // reported.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Magnitude in multiples of gravity, with gravity itself included. At rest it is about
        // 1.0. With x 20, y 15 and z 9.81, it is about 26.86 / 9.81 ≈ 2.74, which is past 2.5.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        // Shakes within a second of the last reported one are dropped. Without a listener, none is
        // recorded.
        if (g > SHAKE_G && now - lastShake >= GAP_MS && listener != null) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
