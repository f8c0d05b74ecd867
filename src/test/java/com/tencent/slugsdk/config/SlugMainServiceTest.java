/*
 * Checks both routes by which SlugUtil.callGame reaches the game. callGame queues an intent for
 * SlugMainService, and the test runs that service by hand. With call type 2, the message goes to
 * the engine over JNI, prefixed with the clientType given at init. With call type 1, it goes to
 * Unity through the className and methodName loaded into the config.
 */
package com.tencent.slugsdk.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.util.SlugUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.SlugEngine;

@RunWith(RobolectricTestRunner.class)
public class SlugMainServiceTest {

    @Test
    public void forwardsToTheGameOverJniOrToUnity() {
        Application app = RuntimeEnvironment.getApplication();
        SlugEngine.load();
        // This first received call takes whatever the engine already holds, so the later check
        // sees only this test's message.
        SlugEngine.received();
        // the game's process (SlugMainService's): the JNI message names the clientType that the engine gave
        SlugWebAdapter.initSlugSDKConfig(app, "{\"clientType\":3}", 2);
        // Drops the service intent that initSlugSDKConfig queued, so the next
        // getNextStartedService returns the SlugMainService intent.
        shadowOf(app).clearStartedServices();
        // the screens' process: its config, which callGame reads, is another process's
        SlugConfig config = SlugConfig.getInstance();
        config.loadParam("{\"className\":\"SlugReceiver\",\"methodName\":\"OnMessage\"}");

        // Call type 2 is the JNI route; the expected "3:close" joins the init clientType 3 to the
        // message.
        config.setCallType(2);
        SlugUtil.callGame(app, "close");
        Robolectric.buildService(SlugMainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("3:close\n", SlugEngine.received());

        // Call type 1 is the Unity route, which names the receiver and method from the loaded
        // param.
        config.setCallType(1);
        UnityPlayer.RECEIVED.clear();
        SlugUtil.callGame(app, "close");
        Robolectric.buildService(SlugMainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("[SlugReceiver.OnMessage(close)]", UnityPlayer.RECEIVED.toString());
    }
}
