/*
 * Checks that a page's JS reaches GRobot's Hippy package. showPage publishes a pack, shows it over
 * a new game window with newActivity 0, and waits for the NBBaseContainer tagged TAG_XY_FG to have
 * its hippyRootView. The tests then call JsCommonModule methods through the page's HippyEngine and
 * check the engine calls, the started intents, the promises and the TextInput view.
 */
package com.tencent.grobot.nb.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.GRobotTesting;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.nb.component.XYEditText;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.up.nb.core.NBBaseContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.AndroidHost;
import engine.GRobotCommands;
import engine.GRobotServers;

import static com.tencent.grobot.GRobotTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS calling GRobot's Hippy package (XYExtendPackages): JsCommonModule and the TextInput view. */
@RunWith(RobolectricTestRunner.class)
public class JsCommonModuleTest {

    @Test
    public void thePageReachesTheModuleAndTheTextInput() throws Exception {
        NBBaseContainer page = showPage("j1");
        ViewGroup decor = (ViewGroup) page.getRootView();
        HippyEngine engine = page.mHippyEngine;
        // Drains the calls made while showing, so later checks see only those made by the module.
        GRobotTesting.calls();

        engine.callNativeModule("JsCommonModule", "callNativeAction", "open_shop");
        // callNativeAction reaches the engine as urlCallback with the action, possibly later,
        // hence the wait.
        await("the action", () -> GRobotTesting.calls().contains("urlCallback(open_shop)"));

        engine.callNativeModule("JsCommonModule", "reportLog",
                "{\"certificate\":\"c1\",\"event\":{\"moduleId\":3,\"clickId\":4}}");
        // reportLog passes the certificate on and renames the event's moduleId and clickId to
        // module_id and click_id before reportEvent.
        assertTrue(GRobotTesting.calls().contains("reportEvent(c1, {\"module_id\":3,\"click_id\":4"));

        Promise version = engine.callNativeModule("JsCommonModule", "getNativeVersion");
        // The version promise is settled before callNativeModule returns.
        assertTrue(version.isSettled());

        engine.callNativeModule("JsCommonModule", "openIsolateWebView", "https://page.example/help");
        // The web screen is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        Intent web = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals(IsolateWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // openURL starts an ACTION_VIEW intent, also as a new task.
        engine.callNativeModule("JsCommonModule", "openURL", "https://page.example/news");
        Intent view = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(engine.callNativeModule("JsCommonModule", "getParameters").isSettled());
        HippyArray fonts = new HippyArray();
        HippyMap font = new HippyMap();
        font.pushString("name", "title");
        font.pushString("fontUrl", "https://sdk.vendor.example/pack/none/font.ttf");
        fonts.pushObject(font);
        Promise fontDone = engine.callNativeModule("JsCommonModule", "setBizFont", fonts);
        // The font file is not there yet, so the promise answers false while its download starts.
        assertEquals(false, fontDone.getValue()); // not here yet: its download starts

        // The TextInput view of this package is an XYEditText.
        View input = engine.createView(page.hippyRootView, "TextInput", null);
        assertTrue(input instanceof XYEditText);
        engine.callUIFunction(input, "focusTextInput", new HippyArray());
        // Focus is given through a posted step, so it is waited for.
        await("the focus", input::isFocused);

        GRobot.closeNativeView();
        // Closing removes the embedded page from the game's decor view.
        await("the close", () -> decor.findViewWithTag("TAG_XY_FG") == null);
    }

    @Test
    public void speechTextReachesThePageAsAnEvent() throws Exception {
        HippyEngine engine = showPage("j2").mHippyEngine;

        // Speech text reaches the page as an onSpeechToText event carrying the code and the text.
        GRobot.OnSpeechToText("hello", 0);
        await("the event", () -> engine.getEngineContext().getSentEvents().contains("onSpeechToText {code=0, text=hello}"));
        GRobot.closeNativeView();
    }

    /** A published pack shown as a page over a new game's window, once its root view is there. */
    private static NBBaseContainer showPage(String gameId) throws Exception {
        // Every call starts a fresh game, so each page gets new servers and a new window.
        Activity game = GRobotTesting.start();
        GRobotServers.publish(gameId, "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        GRobot.showNativeView("{\"gameId\":\"" + gameId + "\",\"openId\":\"o1\",\"newActivity\":0}");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        await("the page", () -> decor.findViewWithTag("TAG_XY_FG") instanceof NBBaseContainer
                && ((NBBaseContainer) decor.findViewWithTag("TAG_XY_FG")).hippyRootView != null);
        return (NBBaseContainer) decor.findViewWithTag("TAG_XY_FG");
    }
}
