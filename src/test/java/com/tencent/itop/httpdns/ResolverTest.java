/*
 * Checks the singleton resolver under Robolectric, using a log sink registered through addLogNode
 * and reading its last entry after each step. A connectivity broadcast sent before init only logs
 * the change. After init, a lookup resolves and caches a host, and a repeat lookup is served from
 * the cache. A second broadcast then drops the cache, so the next lookup goes out again.
 */
package com.tencent.itop.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest {

    /**
     * Robolectric queues broadcasts on the main looper, so idling it is what delivers the intent
     * to the resolver's receiver before an assertion reads the log.
     */
    private static void networkChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resolvesCachesAndRefreshesOnNetworkChange() {
        List<String> log = new CopyOnWriteArrayList<>();
        Resolver resolver = Resolver.getInstance();
        resolver.addLogNode(log::add);
        networkChange();
        assertEquals("Network change.", log.get(log.size() - 1));

        resolver.init(RuntimeEnvironment.getApplication(), "key1", 1, false);
        resolver.setOpenId("open1");
        assertEquals("127.0.0.1;0", resolver.getAddrByName("localhost"));
        assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).contains("looked up for openId open1"));
        assertEquals("127.0.0.1;0", resolver.getAddrByName("localhost"));
        assertTrue(log.get(log.size() - 1).startsWith("localhost from cache"));
        // An unresolvable name still returns the string "0;0" and is not cached: the refresh below
        // reports only 1 dropped host, which is the localhost entry.
        assertEquals("0;0", resolver.getAddrByName("no-such-host.invalid"));

        networkChange();
        assertEquals("Network refresh, 1 cached hosts dropped.", log.get(log.size() - 1));
        resolver.getAddrByName("localhost");
        assertFalse(log.get(log.size() - 1).contains("from cache"));
    }
}
