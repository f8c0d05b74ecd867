/*
 * Set-up and waiting shared by the GRobot tests. start closes screens left over by earlier tests,
 * starts the local servers, retrying while the loopback address is busy, and empties their
 * content. It then attaches a new game activity to GRobot and drains the engine's call record.
 * await polls a condition for up to 8 seconds while pumping AndroidHost and advancing the main
 * looper, so that posted and background work can finish.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.os.Looper;

import com.tencent.grobot.api.GRobot;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import engine.GRobotCommands;
import engine.GRobotServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the GRobot tests share: the engine's set-up and waiting for the pages' background work. */
public final class GRobotTesting {
    private GRobotTesting() {
    }

    /** Servers emptied, a new game activity handed to GRobot, the engine's record emptied. */
    public static Activity start() throws Exception {
        // Finishing the top activity changes what top() returns, so the loop runs until no screen
        // is left.
        for (Activity a = engine.AndroidHost.top(); a != null; a = engine.AndroidHost.top()) {
            a.finish(); // the screens of the tests before
        }
        // Retries every 2 seconds for at most 120 seconds; past that the assertion fails the test.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(2000)) {
            try {
                GRobotServers.start();
                break;
            } catch (java.net.BindException e) {
                // another run on this machine holds the loopback address for now
                assertTrue("loopback address busy", System.currentTimeMillis() < end);
            }
        }
        // Reset after starting so packs, configs and reports from earlier tests are gone.
        GRobotServers.reset();
        // An empty config puts the log config back to its default for each test.
        GRobot.prefetchLogConfig("{}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GRobot.attach(game);
        // Drained so calls made during set-up are not seen by the test.
        GRobotCommands.takeCalls();
        return game;
    }

    public static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        // Each round pumps AndroidHost, sleeps 20 ms for background threads and advances the main
        // looper clock by the same 20 ms.
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            engine.AndroidHost.pump();
            Thread.sleep(20);
            // the clock of delayed posts moves only with the main looper's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last idle runs whatever the change that met the condition has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String calls() {
        return GRobotCommands.takeCalls();
    }
}
