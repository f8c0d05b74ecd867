/*
 * Checks the web fallback modes chosen by openMode in the game config. Mode 2 opens
 * IsolateWebViewActivity as its own screen; mode 1 lays a view tagged TAG_FALLBACK_WEBVIEW over
 * the game's decor view. Both load fallbackH5Url, and both close through the GalateaJsInterface
 * bridge that their WebView exposes, or through the layer's close button. findWebView walks the
 * view tree depth-first for the first WebView.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.api.service.MultiProcessService;
import com.tencent.grobot.common.GalateaJsInterface;
import com.tencent.up.nb.core.utils.TLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import engine.AndroidHost;
import engine.GRobotServers;

import static com.tencent.grobot.GRobotTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fallback web modes of a page: its own web screen (WebPage) or a layer over the game (WebLayer). */
@RunWith(RobolectricTestRunner.class)
public class IsolateWebViewActivityImplTest {

    /**
     * The same JSON goes to the server config and to prefetchLogConfig, with only openMode varying
     * between tests.
     */
    private static String config(int mode) {
        return "{\"openMode\":" + mode + ",\"fallbackH5Url\":\"https://page.example/faq\"}";
    }

    @Test
    public void webPageModeOpensTheWebScreenWhichLogsThroughTheServiceAndLeavesTheGameHostOnClose() throws Exception {
        Activity game = GRobotTesting.start();
        // The service is created and bound through the shadow, so a bindService for
        // MultiProcessService gets this binder in the same process.
        MultiProcessService service = Robolectric.buildService(MultiProcessService.class).create().get();
        shadowOf(AndroidHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AndroidHost.app(), MultiProcessService.class), service.onBind(new Intent()));
        GRobotServers.config("w1", config(2));
        GRobot.prefetchLogConfig(config(2));
        GRobot.showNativeView("{\"gameId\":\"w1\",\"openId\":\"o1\",\"newActivity\":0}");
        await("the web screen", () -> AndroidHost.top() instanceof IsolateWebViewActivity);
        Activity web = AndroidHost.top();
        ViewGroup root = (ViewGroup) web.findViewById(android.R.id.content);
        WebView webView = findWebView(root);
        // The shadow records the last URL loaded, which must be the fallback page from the config.
        assertEquals("https://page.example/faq", shadowOf(webView).getLastLoadedUrl());

        // A TLog line from the web screen must end up in the grobot/log files under filesDir;
        // StopLog writes it out before the files are read.
        TLog.i("WebProcess", "a line from the web screen");
        Logger.StopLog();
        StringBuilder log = new StringBuilder();
        for (File f : new File(AndroidHost.app().getFilesDir(), "grobot/log").listFiles()) {
            if (f.isFile()) {
                log.append(new String(Files.readAllBytes(f.toPath())));
            }
        }
        assertTrue(log.toString().contains("a line from the web screen"));

        ((GalateaJsInterface) shadowOf(webView).getJavascriptInterface(GalateaJsInterface.getName())).closeWebView();
        // The bridge's closeWebView finishes the web screen, possibly after returning, hence the
        // wait.
        await("the close", web::isFinishing);

        // the next page goes over the game again, not over the closed web screen
        GRobotServers.config("w3", config(1));
        // After the web screen has closed, the next page must be laid over the game activity
        // again, not over the finished web screen.
        GRobot.prefetchLogConfig(config(1));
        GRobot.showNativeView("{\"gameId\":\"w3\",\"openId\":\"o1\",\"newActivity\":0}");
        await("the web layer on the game", () -> game.getWindow().getDecorView().findViewWithTag("TAG_FALLBACK_WEBVIEW") != null);
    }

    @Test
    public void webLayerModeLaysThePageOverTheGameUntilItsCloseButton() throws Exception {
        Activity game = GRobotTesting.start();
        GRobotServers.config("w2", config(1));
        GRobot.prefetchLogConfig(config(1));
        GRobot.showNativeView("{\"gameId\":\"w2\",\"openId\":\"o1\",\"newActivity\":0}");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The layer is added to the game's decor view after the show returns, so it is polled for.
        await("the web layer", () -> decor.findViewWithTag("TAG_FALLBACK_WEBVIEW") != null);
        View layer = decor.findViewWithTag("TAG_FALLBACK_WEBVIEW");
        assertEquals("https://page.example/faq", shadowOf(findWebView((ViewGroup) layer)).getLastLoadedUrl());
        assertTrue(GRobotTesting.calls().contains("onGRobotShow()"));
        GalateaJsInterface bridge = (GalateaJsInterface) shadowOf(findWebView((ViewGroup) layer))
                .getJavascriptInterface(GalateaJsInterface.getName());
        // Hiding the icon hides the close image and its word together; the change is posted, hence
        // the wait.
        bridge.showCloseIcon(false);
        await("the hidden close button", () -> !layer.findViewById(R.id.iv_close).isShown());
        assertFalse(layer.findViewById(R.id.tv_close).isShown()); // its word goes with it
        bridge.showCloseIcon(true);
        await("the close button", () -> layer.findViewById(R.id.tv_close).isShown());

        // Clicking the close image removes the layer and reports reportClose to the engine.
        layer.findViewById(R.id.iv_close).performClick();
        await("the layer's end", () -> decor.findViewWithTag("TAG_FALLBACK_WEBVIEW") == null);
        assertTrue(GRobotTesting.calls().contains("reportClose()"));
    }

    /**
     * Returns the first WebView in child order, searching each nested group before moving to the
     * next child, or null when there is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
