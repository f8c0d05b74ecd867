package engine;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what Android does between the engine's calls: runs the main looper, starts the activities and
 * services that the code asked for (Robolectric only records those intents), hands each start to the service that
 * runs (one a class until it stops), destroys finished screens and tells which screen shows, with what it was opened.
 * Bound services are Robolectric's own real ones (-Drobolectric.bindRealServices=true in the start's arguments).
 */
public final class AndroidHost {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    private static Application current;

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due and starts what was asked for; answers a line for each thing started. */
    public static List<String> pump() throws Exception {
        List<String> shown = new ArrayList<>();
        if (current != app()) {
            // a new application (the next test): what ran in the last one is gone with it
            current = app();
            activities.clear();
            services.clear();
        }
        // Android starts what was asked for on its own. Here nothing starts outside pump, and
        // after ten rounds any further starts wait for the next call.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean started = false;
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                Class<?> c = Class.forName(service.getComponent().getClassName());
                if (bound().containsKey(service.getComponent())) {
                    shown.add("service bound: " + c.getName());
                    continue;
                }
                ServiceController<? extends Service> running = services.get(c);
                if (running == null) {
                    running = Robolectric.buildService(c.asSubclass(Service.class), service).create();
                    services.put(c, running);
                    shown.add("service started: " + c.getName() + " " + running.get());
                } else {
                    shown.add("service handed a start: " + c.getName() + " " + running.get());
                }
                // Start ids come from one counter shared by all services, while Android numbers
                // each service's starts separately.
                running.withIntent(service).startCommand(0, ++startId);
                started = true;
            }
            while ((service = shadowOf(app()).getNextStoppedService()) != null) {
                stop(services.get(Class.forName(service.getComponent().getClassName())), shown);
            }
            for (ServiceController<? extends Service> running : new ArrayList<>(services.values())) {
                if (shadowOf(running.get()).isStoppedBySelf()) {
                    stop(running, shown);
                }
            }
            Intent activity;
            while ((activity = shadowOf(app()).getNextStartedActivity()) != null) {
                if (activity.getComponent() == null) {
                    shown.add("intent (no screen here): " + activity + extras(activity.getExtras()));
                    continue;
                }
                Class<?> c = Class.forName(activity.getComponent().getClassName());
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(c.asSubclass(Activity.class), activity).setup();
                activities.add(controller);
                String opened = activity.hasExtra("url") ? activity.getStringExtra("url")
                        : activity.hasExtra("args_url") ? activity.getStringExtra("args_url") : activity.getStringExtra("map");
                shown.add("screen: " + c.getName() + (opened == null ? "" : " with " + opened));
                started = true;
            }
            for (ActivityController<? extends Activity> controller : activities) {
                Activity a = controller.get();
                // Android destroys a finished activity by itself; here it is closed only when pump
                // finds it finishing.
                if (a.isFinishing() && !a.isDestroyed()) {
                    controller.close();
                    shown.add("screen destroyed: " + a.getClass().getName());
                    started = true;
                }
            }
            if (!started) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** The services that Robolectric's real binding runs (it also records each bind as a start). */
    private static Map<?, ?> bound() {
        Object real = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "realBoundServices");
        return ReflectionHelpers.getField(real, "records");
    }

    private static void stop(ServiceController<? extends Service> running, List<String> shown) {
        if (running != null && services.values().remove(running)) {
            running.destroy();
            shown.add("service destroyed: " + running.get().getClass().getName());
        }
    }

    private static String extras(Bundle extras) {
        StringBuilder s = new StringBuilder();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            s.append("\n    ").append(key).append('=').append(value);
            if (value instanceof Intent) {
                s.append(extras(((Intent) value).getExtras()).replace("\n", "\n  "));
            }
        }
        return s.toString();
    }

    /** The activity on top, or null. */
    public static Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }
}
