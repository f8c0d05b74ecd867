package engine;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what Android does between the engine's calls: runs the main looper, starts the activities and
 * services that the code asked for (Robolectric only records those intents) and tells which screen shows.
 */
public final class AndroidHost {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due and starts what was asked for; answers a line for each thing started. */
    public static List<String> pump() throws Exception {
        List<String> shown = new ArrayList<>();
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean started = false;
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                Class<?> c = Class.forName(service.getComponent().getClassName());
                Service s = Robolectric.buildService(c.asSubclass(Service.class), service).create()
                        .startCommand(0, 1).get();
                shown.add("service started: " + c.getName() + " " + s);
                started = true;
            }
            Intent activity;
            while ((activity = shadowOf(app()).getNextStartedActivity()) != null) {
                if (activity.getComponent() == null) {
                    shown.add("intent (no screen here): " + activity);
                    continue;
                }
                Class<?> c = Class.forName(activity.getComponent().getClassName());
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(c.asSubclass(Activity.class), activity).setup();
                activities.add(controller);
                shown.add("screen: " + c.getName());
                started = true;
            }
            if (!started) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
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
