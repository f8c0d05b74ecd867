package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.view.SlugSDKWebview;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game engine's calls into the Slug community SDK (SlugWebAdapter statics), made from the game's own screen,
 * with the Slug servers (SlugServers) on loopback, their config naming the community home page as a Hippy page:
 * <pre>
 *   slug.init &lt;initFlag&gt; &lt;json&gt;   initSlugSDKConfig (1 Unity, 2 JNI, 3 activity)
 *   slug.sync                      waits (up to 10 s) for the SDK's config and offline-cache download
 *   slug.msdkparam &lt;query&gt;       setMSdkParam          slug.openid &lt;id&gt;   setLoginRetOpenId
 *   slug.open &lt;url&gt;               openIngameCommunityByUrl
 *   slug.close                     closeSlugSDKProcess
 *   slug.h5group &lt;openid&gt;         the diversion server puts that openid in the H5 group
 *   slug.miniprogram &lt;appid&gt; &lt;version&gt;   the config serves that mini program (a zip of its index.html)
 *   slug.reports                   the error reports that the report server received since the last call
 *   slug.debugprop true|false      the developer's `adb shell setprop debug.com.tencent.slugsdk` (stubs/device/getprop)
 *   slug.fetch [url]               the web view on top asks its client for its page (or the url): the answer
 *   slug.back                      Android hands the back key to the screen on top
 *   slug.js &lt;Module.method&gt; [json array]   the JS side of the Hippy screen on top: a native module call
 *   slug.received                  what the game was handed (Unity messages, JNI callHost)
 *   slug.page &lt;method&gt; [json array]   the web page on top (web or mini-program screen): prompt("slugsdk://" + method)
 *   slug.view &lt;Component&gt; [json props]   the JS of the Hippy screen on top creating a view; prints what it shows
 *   slug.navigate &lt;url&gt;          the page on the web screen on top navigating: its SlugWebView's client decides
 * </pre>
 */
public class SlugCommands implements EngineHost.Commands {
    public static final String HOME = "https://community.example/home";
    static final String VENDOR = SlugServers.CONFIG_HOST + "/hippy/vendor.min.js";
    static final String INDEX = SlugServers.CONFIG_HOST + "/hippy/index.min.js";
    /** The served config's mini_program list (slug.miniprogram). */
    static final JSONArray MINI_PROGRAMS = new JSONArray();

    private static Activity game;
    private static int viewId = 100;

    static Activity game() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return game;
    }

    static void serve() throws Exception {
        SlugEngine.load();
        SlugServers.start();
        SlugServers.FILES.put("/hippy/vendor.min.js", asset("313a2f97c3bedef5bb4839c6c8baa44b_vendor.min.js"));
        SlugServers.FILES.put("/hippy/index.min.js", asset("6e44ff6f6eaf0dd99c6ff9d19d0aea01_index.min.js"));
        JSONArray list = new JSONArray().put(new JSONObject().put("url", VENDOR).put("version", "1"))
                .put(new JSONObject().put("url", INDEX).put("version", "1"));
        SlugServers.config = new JSONObject().put("enableCache", "1").put("enableReport", "1").put("newVersion", "1")
                .put("maxAge", "600").put("static", new JSONObject().put("list", list))
                .put("pageRoute", new JSONObject().put(HOME, new JSONObject().put("enableHippy", "1")
                        .put("pageBackgroundColor", "#FF202830")
                        .put("hippyPage", new JSONObject().put("vendor", VENDOR).put("index", INDEX))));
        SlugServers.config.put("mini_program", new JSONObject().put("enableCache", true).put("list", MINI_PROGRAMS));
    }

    static byte[] asset(String name) throws Exception {
        try (InputStream in = AndroidHost.app().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** A JS value as the Hippy bridge hands it to native code: objects as HippyMap, arrays as HippyArray. */
    static Object hippy(Object json) {
        if (json instanceof JSONObject) {
            HippyMap map = new HippyMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.pushObject(key, hippy(((JSONObject) json).opt(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            HippyArray array = new HippyArray();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                array.pushObject(hippy(((JSONArray) json).opt(i)));
            }
            return array;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** What a view made for the page shows: a web view's url, an image, the texts on screen. */
    static String shows(View view) {
        if (view instanceof SlugSDKWebview) {
            return " showing " + ((SlugSDKWebview) view).getNewestWebView().getUrl();
        } else if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            return d == null ? " showing no image" : " showing a " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + " image";
        }
        StringBuilder s = new StringBuilder();
        texts(view, s);
        return s.length() == 0 ? " showing no text" : " showing" + s;
    }

    private static void texts(View view, StringBuilder s) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append(" \"").append(((TextView) view).getText()).append('"');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), s);
        }
    }

    @Override
    public void register(Map<String, EngineHost.Command> commands) {
        commands.put("slug.init", args -> {
            serve();
            String[] p = args.split(" ", 2);
            SlugWebAdapter.initSlugSDKConfig(game(), p[1], Integer.parseInt(p[0]));
            return "initSlugSDKConfig: param " + SlugWebAdapter.param;
        });
        commands.put("slug.sync", args -> {
            for (int i = 0; i < 200 && !(SlugUtil.hasMd5PathLocalFile(game(), VENDOR)
                    && SlugUtil.hasMd5PathLocalFile(game(), INDEX)); i++) {
                Thread.sleep(50);
            }
            return "offline cache holds the home page bundles: " + SlugUtil.hasMd5PathLocalFile(game(), INDEX)
                    + "; server saw " + SlugServers.REQUESTS;
        });
        commands.put("slug.msdkparam", args -> {
            SlugWebAdapter.setMSdkParam(args);
            return "setMSdkParam done";
        });
        commands.put("slug.openid", args -> {
            SlugWebAdapter.setLoginRetOpenId(args);
            return "setLoginRetOpenId done";
        });
        commands.put("slug.open", args -> {
            SlugWebAdapter.openIngameCommunityByUrl(game(), args);
            return "openIngameCommunityByUrl done";
        });
        commands.put("slug.close", args -> {
            SlugWebAdapter.closeSlugSDKProcess(game());
            return "closeSlugSDKProcess: param " + SlugWebAdapter.param;
        });
        commands.put("slug.h5group", args -> {
            SlugServers.H5_GROUP.add(args.trim());
            return "diversion server's H5 group: " + SlugServers.H5_GROUP;
        });
        commands.put("slug.miniprogram", args -> {
            String[] p = args.trim().split("\\s+");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(("<p>mini program " + p[0] + " " + p[1] + "</p>").getBytes(StandardCharsets.UTF_8));
            }
            String path = "/mini/" + p[0] + "-" + p[1] + ".zip";
            SlugServers.FILES.put(path, zip.toByteArray());
            MINI_PROGRAMS.put(new JSONObject().put("appid", p[0]).put("version", p[1])
                    .put("downloadURL", SlugServers.CONFIG_HOST + path));
            return "config's mini programs: " + MINI_PROGRAMS;
        });
        commands.put("slug.reports", args -> {
            String answer = "report server received: " + SlugServers.REPORTS;
            SlugServers.REPORTS.clear();
            return answer;
        });
        // each start boots the device without the debug property
        File debugProp = new File(String.valueOf(System.getenv("DEVICE_PROPS")), "debug.com.tencent.slugsdk");
        debugProp.delete();
        commands.put("slug.debugprop", args -> {
            if (System.getenv("DEVICE_PROPS") == null) {
                return "no device properties here (DEVICE_PROPS unset)";
            }
            debugProp.getParentFile().mkdirs();
            Files.writeString(debugProp.toPath(), args.trim());
            return "setprop debug.com.tencent.slugsdk " + args.trim();
        });
        commands.put("slug.back", args -> {
            Activity top = AndroidHost.top();
            if (top == null) {
                return "no screen on top";
            }
            top.onBackPressed();
            return "back pressed on " + top.getClass().getSimpleName();
        });
        commands.put("slug.fetch", args -> {
            android.webkit.WebView w = webOnTop();
            if (w == null) {
                return "no web page on top";
            }
            String url = args.isEmpty() ? shadowOf(w).getLastLoadedUrl() : args;
            // the web view loading its page (a main-frame request) or one of the page's resources
            WebResourceResponse res = shadowOf(w).getWebViewClient().shouldInterceptRequest(w, request(url, args.isEmpty()));
            return url + ": " + (res == null ? "not answered by the client (goes to the network)" : res.getMimeType() + " "
                    + new String(res.getData().readAllBytes(), StandardCharsets.UTF_8));
        });
        commands.put("slug.js", args -> {
            String[] p = args.split(" ", 2);
            HippyEngineContext engine = hippyOnTop();
            if (engine == null) {
                return "no Hippy screen on top";
            }
            HippyArray array = (HippyArray) hippy(new JSONArray(p.length > 1 ? p[1] : "[]"));
            Promise promise = new Promise();
            String[] call = p[0].split("\\.");
            engine.getModuleManager().callNativeMethod(call[0], call[1], array, promise);
            return promise.isSettled() ? "promise " + (promise.isRejected() ? "rejected " : "resolved ") + promise.getValue()
                    : "called";
        });
        commands.put("slug.page", args -> {
            String[] p = args.split(" ", 2);
            android.webkit.WebView w = webOnTop();
            if (w == null) {
                return "no web page on top";
            }
            android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> { });
            shadowOf(w).getWebChromeClient().onJsPrompt(w, w.getUrl(), "slugsdk://" + p[0], p.length > 1 ? p[1] : "[]", result);
            AndroidHost.pump();
            String answer = shadowOf(result).wasCancelled() ? "cancelled" : result.getStringResult();
            Activity top = AndroidHost.top();
            ViewGroup decor = (ViewGroup) top.getWindow().getDecorView();
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof com.tencent.slugsdk.newest.webview.VideoPlayerView) {
                    ViewGroup.LayoutParams lp = decor.getChildAt(i).getLayoutParams();
                    return "page " + p[0] + ": " + answer + "; video player " + lp.width + "x" + lp.height + " on "
                            + top.getClass().getSimpleName();
                }
            }
            return "page " + p[0] + ": " + answer + "; no video player on " + top.getClass().getSimpleName();
        });
        commands.put("slug.view", args -> {
            String[] p = args.split(" ", 2);
            HippyEngineContext engine = hippyOnTop();
            if (engine == null) {
                return "no Hippy screen on top";
            }
            HippyRootView root = (HippyRootView) ((ViewGroup) AndroidHost.top().findViewById(android.R.id.content)).getChildAt(0);
            View view = engine.getRenderManager().createView(root.getInstanceId(), root.getInstanceId(), ++viewId, p[0],
                    (HippyMap) hippy(new JSONObject(p.length > 1 ? p[1] : "{}")));
            // an image comes through Glide's threads and back on the main thread
            for (int i = 0; i < 100 && view instanceof ImageView && ((ImageView) view).getDrawable() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            AndroidHost.pump();
            return p[0] + " #" + viewId + ": " + (view == null ? "no view" : view.getClass().getSimpleName() + shows(view));
        });
        commands.put("slug.navigate", args -> {
            android.webkit.WebView w = webOnTop();
            if (w == null) {
                return "no web page on top";
            }
            // the tap on a link: a main-frame GET request
            boolean overridden = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request(args, true));
            return "client " + (overridden ? "keeps the page from loading " : "lets the page load ") + args;
        });
        commands.put("slug.received", args -> {
            SlugEngine.load();
            String answer = "callHost: " + SlugEngine.received().trim() + "; Unity: " + UnityPlayer.RECEIVED;
            UnityPlayer.RECEIVED.clear();
            return answer;
        });
    }

    /** The Android web view inside the SlugWebView (id 1) of the screen on top, or null. */
    static android.webkit.WebView webOnTop() {
        Activity top = AndroidHost.top();
        View web = top == null ? null : top.findViewById(1);
        return web instanceof com.tencent.smtt.sdk.WebView
                ? (android.webkit.WebView) ((ViewGroup) web).getChildAt(0) : null;
    }

    /** A GET request of the web view for the url (the page itself when mainFrame, else one of its resources). */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static HippyEngineContext hippyOnTop() {
        Activity top = AndroidHost.top();
        if (top == null) {
            return null;
        }
        View content = ((ViewGroup) top.findViewById(android.R.id.content)).getChildCount() > 0
                ? ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0) : null;
        return content instanceof HippyRootView ? ((HippyInstanceContext) content.getContext()).getEngineContext() : null;
    }
}
