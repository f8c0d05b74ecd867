/*
 * Process-wide singleton map from service name to instance; onDestroy empties it.
 */
package com.tencent.grobot.core;

import com.tencent.grobot.voice.VoiceService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services by name (VoiceService), made on first ask and dropped when a page closes.
 */
public final class GRobotManager {
    private static final GRobotManager INSTANCE = new GRobotManager();
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    private GRobotManager() {
    }

    public static GRobotManager getInstance() {
        return INSTANCE;
    }

    /**
     * The service named, or null for a name this SDK has no service for.
     */
    public Object getServices(String name) {
        if (VoiceService.class.getSimpleName().equals(name)) {
            // computeIfAbsent makes one VoiceService for the name even under concurrent first
            // calls. Any other name only reads the map, and since nothing else adds entries, that
            // is null.
            return services.computeIfAbsent(name, n -> new VoiceService());
        }
        return services.get(name);
    }

    public static void onDestroy() {
        // After clearing, the next request builds a new VoiceService.
        INSTANCE.services.clear();
    }
}
