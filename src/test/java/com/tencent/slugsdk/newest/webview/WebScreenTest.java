/*
 * Tests SlugWebActivity as it is started with a url extra, through its web view client, chrome
 * client and activity callbacks. open builds and sets up the activity, web reaches the Android
 * WebView inside SlugWebView, and idle advances the main looper's clock to fire timed work such as
 * the load time-out. The tests cover loading, back, close and the message to the game, then the
 * time-out and error dialogs. They also cover the URL scheme rules, the file chooser, serving
 * cached files offline, and saving a long-pressed image through a gallery shadow and a loopback
 * image server.
 */
package com.tencent.slugsdk.newest.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static engine.SlugCommands.request;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.config.SlugMainService;
import com.tencent.slugsdk.util.SlugFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import engine.LoopbackServer;

/** The in-game web screen, started as SlugWebAdapter starts it (SlugWebActivity with a url extra). */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * ingameorient=2 in the query is expected to give a sensor-portrait screen once the page
     * finishes.
     */
    private static final String PAGE = "https://community.slugweb.example/home?ingameorient=2";

    private static ActivityController<SlugWebActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugWebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
    }

    /** Android's web view inside the X5 stand-in (id 1: SlugWebView). */
    private static android.webkit.WebView web(Activity a) {
        // SlugWebView has id 1, and its first child is the real WebView whose shadow records loads
        // and clients.
        return (android.webkit.WebView) ((SlugWebView) a.findViewById(1)).getChildAt(0);
    }

    private static void idle(long seconds) {
        // idleFor advances the looper clock, so delayed runnables such as a 60-second time-out
        // fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadsThePageThenGoesBackAndClosesToTheGame() {
        // With this call type, closing the screen queues a "close" message to SlugMainService,
        // checked at the end.
        SlugConfig.getInstance().setCallType(2);
        ActivityController<SlugWebActivity> c = open(PAGE);
        SlugWebActivity a = c.get();
        ShadowWebView w = shadowOf(web(a));
        assertEquals(PAGE, w.getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web(a).getSettings().getMixedContentMode());
        // While the page loads, the loading view shows and the back button stays invisible.
        assertTrue(LoadingView.isShowing());
        assertEquals(View.INVISIBLE, BackButton.instance.getVisibility());

        WebViewClient client = w.getWebViewClient();
        client.onPageStarted(web(a), PAGE, null);
        // onPageFinished hides the loading view, applies the orientation from ingameorient and
        // shows the back button.
        client.onPageFinished(web(a), PAGE);
        assertFalse(LoadingView.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        // 61 seconds is past the load time-out; a finished page must not raise the dialog.
        idle(61);
        assertNull("no time-out after a good load", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, BackButton.instance.getVisibility());

        Bundle state = new Bundle();
        // The saved state keeps the URL under "url".
        c.saveInstanceState(state);
        assertEquals(PAGE, state.getString("url"));

        // dragging the back button moves it and clicks nothing; the back key still works after
        BackButton b = BackButton.instance;
        // The drag goes from (left+5, top+5) 40 px to the left, so the new left is x-45, the old
        // left minus 40. No click fires, because the screen does not finish.
        int x = b.getLeft() + 5, y = b.getTop() + 5;
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 40, y - 30, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 40, y - 30, 0));
        idle(0);
        assertEquals(x - 45, b.getLeft());
        assertFalse(a.isFinishing());

        // With history, back navigates the web view once; without history, it finishes the
        // activity.
        w.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        w.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Destroy destroys the web view and queues the "close" message for the game.
        c.pause().stop().destroy();
        assertTrue(w.wasDestroyCalled());
        Intent toGame = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SlugMainService.class.getName(), toGame.getComponent().getClassName());
        assertEquals("close", toGame.getStringExtra("message"));
    }

    @Test
    public void refusesFileUrlsAndReportsLoadFailures() {
        // A file URL is refused: the activity finishes at once.
        assertTrue(open("file:///sdcard/x.html").get().isFinishing());

        SlugWebActivity a = open(PAGE).get();
        // Without onPageFinished, the time-out fires and its dialog's positive button finishes the
        // screen.
        idle(61);
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(timeout).getMessage().toString().contains("加载超时"));
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());

        SlugWebActivity b = open(PAGE).get();
        WebViewClient client = shadowOf(web(b)).getWebViewClient();
        // An error for a sub-resource raises no dialog, so the latest dialog is still the earlier
        // time-out.
        client.onReceivedError(web(b), request("https://community.slugweb.example/x.png", false), null);
        assertSame("a sub-resource error is no page error", timeout, ShadowAlertDialog.getLatestAlertDialog());
        // A main-frame error shows a dialog that includes the error code, here -2.
        client.onReceivedError(web(b), request(PAGE, true), new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        });
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("-2"));
    }

    @Test
    public void schemeRulesFileInputAndOfflinePackage() throws Exception {
        SlugWebActivity a = open(PAGE).get();
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        // file URLs are blocked, https URLs load in the page, and other schemes such as weixin
        // open as a browsable intent with the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(web(a), request("file:///data/x", true)));
        assertFalse(client.shouldOverrideUrlLoading(web(a), request("https://community.slugweb.example/b", true)));
        assertTrue(client.shouldOverrideUrlLoading(web(a), request("weixin://dl/business?t=1", true)));
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/business?t=1"), app.getData());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a page's file input: the picker's result goes back to the page
        final Uri[][] picked = {null};
        // The picker intent from the chooser params is started, and its result URI is handed to
        // the page's callback.
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), v -> picked[0] = v, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked[0][0]);

        String js = "https://community.slugweb.example/static/app.js";
        // Offline serving needs caching on, the cache dir holding cacheConfig.hashmap, and the
        // file stored under the MD5 name of its exact URL.
        SlugConfig.getInstance().setEnableCache(true);
        File dir = new File(SlugConfigService.getLocalCacheConfigPath(a));
        dir.mkdirs();
        new File(dir, "cacheConfig.hashmap").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, SlugFile.getMd5FileName(js, null)))) {
            out.write("var offline = 1;".getBytes("UTF-8"));
        }
        WebResourceResponse res = client.shouldInterceptRequest(web(a), request(js, false));
        // A hit is answered with a server header of OfflinePackage and the cached bytes.
        assertEquals("OfflinePackage", res.getResponseHeaders().get("server"));
        assertEquals("var offline = 1;", new String(res.getData().readAllBytes(), "UTF-8"));
        // A query string changes the URL, so there is no cached file and null lets the request go
        // to the network.
        assertNull(client.shouldInterceptRequest(web(a), request(js + "?v=2", false)));
        // the old-version path: gif, svg and a script not in UTF-8 are served as their bytes
        com.tencent.slugsdk.util.SlugUtil.writeLocalFile(a, SlugConfig.LOCALCONFIGJSON_NAME, "{\"newVersion\":false}");
        // Bytes that must come back unchanged when served by file type.
        byte[] bin = {'G', 'I', 'F', '8', '9', 'a', (byte) 0xC4, (byte) 0xE3};
        for (String name : new String[]{"a.gif", "a.svg", "gbk.js"}) {
            String url = "https://community.slugweb.example/static/" + name;
            java.nio.file.Files.write(new File(dir, SlugFile.getMd5FileName(url, null)).toPath(), bin);
            assertArrayEquals(name, bin, client.shouldInterceptRequest(web(a), request(url, false)).getData().readAllBytes());
        }
    }

    /** The device's gallery: Robolectric's media store can't decode images. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // Returns a fixed content URI when the image file exists and null otherwise, standing
            // in for the gallery insert.
            return new File(imagePath).isFile() ? "content://media/external/images/media/1" : null;
        }
    }

    @Test
    @Config(shadows = ShadowGallery.class)
    public void savesAPressedImage() throws Exception {
        LoopbackServer.route("https://img.slugweb.example/", exchange -> {
            // an image as large as the path asks: /<w>x<h>.png
            String[] wh = exchange.getRequestURI().getPath().replaceAll("[^0-9x]", "").split("x");
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Integer.parseInt(wh[0]),
                    Integer.parseInt(wh[1]), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            LoopbackServer.reply(exchange, 200, "image/png", png.toByteArray());
        });
        SlugWebActivity a = open(PAGE).get();
        // The long press hits an image, so the context menu offers two items, the first being
        // save.
        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.IMAGE_TYPE, "https://img.slugweb.example/4x3.png"));
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, a.findViewById(1), null);
        assertEquals(2, menu.size());
        MenuItem save = menu.getItem(0);
        assertEquals("存储图像", save.getTitle().toString());
        menu.performItemAction(save, 0);

        // Saved images are expected in IngameBrowser under the app's external files dir.
        File folder = new File(a.getExternalFilesDir(null), "IngameBrowser");
        // The download and save run off the main thread, so this polls the toast for up to 100
        // times 50 ms.
        for (int i = 0; i < 100 && !"存储图像成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("存储图像成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);

        // A denied result (-1) for the storage permission request shows the no-permission toast.
        a.onRequestPermissionsResult(2017, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有权限存储图像"));
    }
}
