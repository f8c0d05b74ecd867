package engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.SdkfixHelper;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.common.GalateaJsInterface;
import com.tencent.grobot.webview.NBWebViewBase;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.views.image.HippyImageView;
import com.tencent.grobot_hippy.vfs.ResourceDataHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's GRobot calls (grobot.*): the game activity handed over, the facade's calls, third-party pages,
 * and what the engine's native side (libgrobot_dynamic stand-in) got back. grobot.publish/config/allow set up the
 * loopback servers (GRobotServers); grobot.wait lets the pages' background work run. grobot.js and grobot.view play
 * the open page's JS (the engine that was initialized last), grobot.back and grobot.tap the user, and keyboard()
 * the soft keyboard's window inset.
 */
public class GRobotCommands implements EngineHost.Commands {
    static {
        System.loadLibrary("grobot_dynamic");
    }

    /** What the SDK handed the engine since the last take, one call a line. */
    public static native String takeCalls();

    /** The MSDK account the engine answers (openId null: none). */
    public static native void setAccount(int channel, String openId, String token);

    private static Activity game;

    /** The game's activity, made and handed to GRobot once; the loopback servers started. */
    public static Activity game() throws Exception {
        if (game == null) {
            GRobotServers.start();
            game = Robolectric.buildActivity(Activity.class).setup().get();
            // the game's windowSoftInputMode; Android's keyboard shown for a text field
            game.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            shadowOf(game.getSystemService(InputMethodManager.class))
                    .setSoftInputVisibilityHandler(GRobotCommands::keyboard);
            GRobot.attach(game);
        }
        return game;
    }

    /** A page pack: config.json naming the module, version and entries, and the two scripts. */
    public static byte[] pack(String moduleId, String version) throws IOException {
        return pack(moduleId, version, false, 1);
    }

    /** A page pack that may be broken: without the page JS (noJs), or asking for a newer SDK (minSdk above 1). */
    public static byte[] pack(String moduleId, String version, boolean noJs, int minSdk) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {
                    {"config.json", "{\"moduleId\":\"" + moduleId + "\",\"version\":\"" + version
                            + "\",\"baseEntry\":\"core.js\",\"businessEntry\":\"index.js\",\"miniSdkVersion\":" + minSdk + "}"},
                    {"core.js", "// core\n"},
                    {"index.js", "// page " + moduleId + " " + version + "\n"}};
            for (String[] e : entries) {
                if (noJs && e[0].equals("index.js")) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A hot-fix patch: patch.json naming its version. */
    public static byte[] patch(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("patch.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Runs the main looper for ms while the background work goes on; the clock of delayed posts (Robolectric's)
     * moves with it.
     */
    public static void pumpFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answer(Object result) {
        String calls = takeCalls().trim().replace("\n", "; ");
        return result + (calls.isEmpty() ? "" : " | engine got: " + calls);
    }

    private static String[] split(String args, int n) {
        return args.split(" ", n);
    }

    @Override
    public void register(Map<String, EngineHost.Command> c) {
        c.put("grobot.start", a -> {
            game();
            return answer("game activity handed to GRobot");
        });
        c.put("grobot.publish", a -> { // <key> <version> [force] [nojs] [minSdk=N]
            String[] p = a.split(" ");
            String opts = " " + a + " ";
            int minSdk = 1;
            for (String o : p) {
                minSdk = o.startsWith("minSdk=") ? Integer.parseInt(o.substring(7)) : minSdk;
            }
            GRobotServers.publish(p[0], p[1], pack(p[0], p[1], opts.contains(" nojs "), minSdk), opts.contains(" force "));
            return "published " + a;
        });
        c.put("grobot.config", a -> {
            String[] p = split(a, 2);
            GRobotServers.config(p[0], p[1]);
            return "config for " + p[0];
        });
        c.put("grobot.allow", a -> {
            GRobotServers.allowHost(a);
            return "whitelisted " + a;
        });
        c.put("grobot.account", a -> {
            String[] p = split(a, 3);
            setAccount(Integer.parseInt(p[0]), p[1], p.length > 2 ? p[2] : "");
            return "account " + p[1];
        });
        c.put("grobot.init", a -> {
            game();
            GRobot.init(a);
            return answer("init");
        });
        c.put("grobot.show", a -> {
            game();
            GRobot.showNativeView(a);
            return answer("showNativeView");
        });
        c.put("grobot.showGCloud", a -> {
            game();
            String[] p = split(a, 2);
            GRobot.showNativeView(Integer.parseInt(p[0]), p[1]);
            return answer("showNativeView(" + p[0] + ")");
        });
        c.put("grobot.close", a -> {
            GRobot.closeNativeView();
            return answer("closeNativeView");
        });
        c.put("grobot.closeGCloud", a -> {
            GRobot.closeGCloudView();
            return answer("closeGCloudView");
        });
        c.put("grobot.isShowing", a -> answer(GRobot.isShowing()));
        c.put("grobot.speech", a -> {
            String[] p = split(a, 2);
            HippyEngine page = openPage();
            int seen = sent(page);
            GRobot.OnSpeechToText(p.length > 1 ? p[1] : "", Integer.parseInt(p[0]));
            shadowOf(Looper.getMainLooper()).idle();
            return answer("OnSpeechToText" + events(page, seen));
        });
        c.put("grobot.js", a -> {
            String[] p = split(a, 2);
            HippyEngine page = openPage();
            if (page == null) {
                return "no page open";
            }
            JSONArray json = new JSONArray(p.length > 1 ? p[1] : "[]");
            Object[] args = new Object[json.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = hippy(json.get(i));
            }
            String[] call = p[0].split("\\.", 2);
            int seen = sent(page);
            Promise promise = page.callNativeModule(call[0], call.length > 1 ? call[1] : "", args);
            shadowOf(Looper.getMainLooper()).idle();
            return answer((promise.isSettled() ? (promise.isRejected() ? "rejected " : "resolved ") + promise.getValue()
                    : "no answer") + events(page, seen));
        });
        c.put("grobot.view", a -> {
            String[] p = split(a, 3);
            HippyEngine page = openPage();
            if (page == null || page.getRootView() == null) {
                return "no page open";
            }
            NBBundleServer.start(); // the page's images
            HippyMap props = null;
            HippyArray args = new HippyArray();
            JSONTokener json = new JSONTokener(p.length > 2 ? p[2] : "");
            while (json.more()) {
                Object v = hippy(json.nextValue());
                if (v instanceof HippyMap) {
                    props = (HippyMap) v;
                } else {
                    args = (HippyArray) v;
                }
            }
            InputMethodManager imm = game.getSystemService(InputMethodManager.class);
            if (shadowOf(imm).isSoftInputVisible() && typingWindow() == null) {
                imm.hideSoftInputFromWindow(null, 0); // Android's keyboard went with the text field that left
            }
            int seen = sent(page);
            View view = page.createView(page.getRootView(), p[0], props);
            if (p.length > 1 && !p[1].equals("-")) {
                page.callUIFunction(view, p[1], args);
            }
            long end = System.currentTimeMillis() + 3000;
            do {
                pumpFor(50);
            } while (view instanceof HippyImageView && ((HippyImageView) view).getLastResult() == null
                    && System.currentTimeMillis() < end);
            return answer(shown(view) + events(page, seen));
        });
        c.put("grobot.back", a -> {
            Activity top = AndroidHost.top();
            if (top == null) {
                return "no screen on top of the game";
            }
            HippyEngine page = openPage();
            int seen = sent(page);
            top.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            return answer("back on " + top.getClass().getSimpleName() + events(page, seen));
        });
        c.put("grobot.tap", a -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), showing(a)) : null;
            v = v == null ? onTop(showing(a)) : v;
            if (v == null) {
                return "nothing shows " + a;
            }
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog now = ShadowDialog.getLatestDialog();
            return answer("tapped " + v.getClass().getSimpleName() + (now != null && now.isShowing() && now != dialog
                    ? "; dialog shows: " + texts(now.getWindow().getDecorView()) : ""));
        });
        c.put("grobot.global", a -> {
            String[] p = split(a, 2);
            GRobot.onGlobalCallback(Integer.parseInt(p[0]), p.length > 1 ? p[1] : null);
            return answer("onGlobalCallback");
        });
        c.put("grobot.loadSo", a -> answer("handle " + (GRobot.loadSo(a, 0) != 0 ? "nonzero" : "0")));
        c.put("grobot.initFFI", a -> {
            game();
            GRobot.initFFI();
            return answer("initFFI");
        });
        c.put("grobot.prefetch", a -> {
            GRobot.prefetchLogConfig(a);
            return answer("prefetchLogConfig");
        });
        c.put("grobot.log", a -> {
            String[] p = split(a, 3);
            GRobot.printLog(Integer.parseInt(p[0]), p[1], p[2]);
            return answer("printLog");
        });
        c.put("grobot.openOther", a -> {
            game();
            OtherBusiness.open(a);
            return answer("OtherBusiness.open");
        });
        c.put("grobot.closeOther", a -> {
            OtherBusiness.close(a);
            return answer("OtherBusiness.close");
        });
        c.put("grobot.tapClose", a -> { // the user taps the close button of the web screen on top, or of the game's web layer
            View close = onTop(v -> v.getId() == com.tencent.grobot.R.id.iv_close);
            if (close == null) {
                return "no close button on top";
            }
            View word = ((View) close.getParent()).findViewById(com.tencent.grobot.R.id.tv_close);
            close.performClick();
            return answer("tapped the close button, which shows \"" + ((TextView) word).getText() + "\"");
        });
        c.put("grobot.page", a -> { // the page in the web view on top (web screen, else the game's web layer) calls its bridge
            String[] p = split(a + " ", 2); // the call, and what it is given
            View web = onTop(v -> v instanceof NBWebViewBase);
            if (web == null) {
                return "no web view on top";
            }
            GalateaJsInterface bridge = (GalateaJsInterface) shadowOf((WebView) web)
                    .getJavascriptInterface(GalateaJsInterface.getName());
            if (p[0].equals("closeWebView")) {
                bridge.closeWebView();
            } else if (p[0].equals("showCloseIcon")) {
                bridge.showCloseIcon(Boolean.parseBoolean(p[1].trim()));
            } else if (p[0].equals("callJs")) {
                bridge.callJs(p[1].trim());
            } else {
                return "the bridge has no " + p[0];
            }
            AndroidHost.pump();
            View root = web.getRootView();
            return answer(p[0] + ": web view " + (web.isShown() ? "shows" : "closed") + ", close button "
                    + (root.findViewById(com.tencent.grobot.R.id.iv_close).isShown()
                    ? "shows " + texts(root.findViewById(com.tencent.grobot.R.id.tv_close)) : "hidden")
                    + ", last script run " + shadowOf((WebView) web).getLastEvaluatedJavascript());
        });
        c.put("grobot.publishPatch", a -> {
            String[] p = split(a, 2);
            GRobotServers.publishPatch(p[0], p[1], patch(p[1]));
            return "patch " + p[1] + " for " + p[0];
        });
        c.put("grobot.hotfixInit", a -> {
            game();
            GRobot.SdkInitExParams params = GRobot.getSdkInitExParams();
            SdkfixHelper.init(AndroidHost.app(), params != null ? params : new GRobot.SdkInitExParams("", "", false),
                    a.equals("purge"));
            return answer("patch applied: " + PatchManager.getActivePatchDir());
        });
        c.put("grobot.hotfix", a -> {
            ShadowProcess.setProcessName(AndroidHost.app().getPackageName()); // the game's main process
            SdkfixHelper.applyHotfix();
            return answer("patch applied: " + PatchManager.getActivePatchDir());
        });
        c.put("grobot.wait", a -> {
            pumpFor(Long.parseLong(a));
            return answer("waited " + a + " ms");
        });
    }

    /** The open page's engine: the one initialized last and not destroyed. */
    private static HippyEngine openPage() {
        List<HippyEngine> live = HippyEngine.liveEngines();
        return live.isEmpty() ? null : live.get(live.size() - 1);
    }

    private static int sent(HippyEngine page) {
        return page == null ? 0 : page.getEngineContext().getSentEvents().size();
    }

    /** The events the page got since the first seen ones. */
    private static String events(HippyEngine page, int seen) {
        if (page == null) {
            return " | no page open";
        }
        List<String> all = page.getEngineContext().getSentEvents();
        return all.size() > seen ? " | page got: " + String.join("; ", all.subList(seen, all.size())) : "";
    }

    /** A JSON value as the page's JS hands it over: objects as HippyMap, arrays as HippyArray. */
    private static Object hippy(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            HippyMap map = new HippyMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.pushObject(key, hippy(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            HippyArray array = new HippyArray();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                array.pushObject(hippy(((JSONArray) json).get(i)));
            }
            return array;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** What a view of the page shows: its text, focus and keyboard, or the image it fetched. */
    private static String shown(View v) {
        String s = v.getClass().getSimpleName() + (v.hasFocus() ? " focused" : "");
        if (v instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            s += " text \"" + ((TextView) v).getText() + "\""
                    + (shadowOf(imm).isSoftInputVisible() ? ", keyboard shown" : "");
        }
        if (v instanceof HippyImageView) {
            ResourceDataHolder r = ((HippyImageView) v).getLastResult();
            Drawable d = ((ImageView) v).getDrawable();
            boolean none = d == null || d.getIntrinsicWidth() < 0;
            s += r == null ? " fetched nothing" : " fetched " + r.uri + " code " + r.resultCode + ", shows "
                    + (none ? "nothing" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight());
        }
        return s;
    }

    /** A view showing that text. */
    private static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown();
    }

    /** The first such view in the screen on top, else in the game's window (its web layer, its pages). */
    private static View onTop(Predicate<View> match) {
        for (Activity act : new Activity[]{AndroidHost.top(), game}) {
            View found = act != null ? find(act.getWindow().getDecorView(), match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            texts.add("\"" + ((TextView) v).getText().toString().trim().replace("\n", " / ") + "\"");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String inner = texts(((ViewGroup) v).getChildAt(i));
            if (!inner.isEmpty()) {
                texts.add(inner);
            }
        }
        return String.join(", ", texts);
    }

    /**
     * Android's soft keyboard: while it shows, the window holding the focused text field gets an IME inset of 2/5 of
     * its height (what the window manager tells the window), and lays out again.
     */
    private static void keyboard(boolean shown) {
        View decor = typingWindow();
        if (decor != null) {
            InsetsController insets = decor.getViewRootImpl().getInsetsController();
            InsetsState state = new InsetsState(insets.getState(), true);
            // The IME inset set here always covers the lower 2/5 of the typing window, and only
            // that window gets it. For a decor view 1000 pixels high, the frame runs from row 600
            // to row 1000. On Android, the keyboard's inset instead comes from the frame of the
            // input method's own window, so its height is not a fixed share of the app's window.
            state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                    .setFrame(0, decor.getHeight() * 3 / 5, decor.getWidth(), decor.getHeight()).setVisible(shown);
            insets.onStateChanged(state);
            decor.requestLayout();
        }
    }

    /** The window (decor view) whose focused view takes text, or null. */
    private static View typingWindow() {
        for (Activity act : new Activity[]{game, AndroidHost.top()}) {
            View decor = act == null ? null : act.getWindow().getDecorView();
            if (decor != null && decor.findFocus() != null && decor.findFocus().onCheckIsTextEditor()) {
                return decor;
            }
        }
        return null;
    }
}
