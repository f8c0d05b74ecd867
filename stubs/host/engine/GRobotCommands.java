package engine;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.SdkfixHelper;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.biz.other.OtherBusiness;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's GRobot calls (grobot.*): the game activity handed over, the facade's calls, third-party pages,
 * and what the engine's native side (libgrobot_dynamic stand-in) got back. grobot.publish/config/allow set up the
 * loopback servers (GRobotServers); grobot.wait lets the pages' background work run.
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
            GRobot.OnSpeechToText(p.length > 1 ? p[1] : "", Integer.parseInt(p[0]));
            return answer("OnSpeechToText");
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
            View close = null;
            for (Activity screen : new Activity[]{AndroidHost.top(), game}) {
                if (close == null && screen != null) {
                    close = screen.getWindow().getDecorView().findViewById(com.tencent.grobot.R.id.iv_close);
                }
            }
            if (close == null) {
                return "no close button on top";
            }
            ViewGroup parent = (ViewGroup) close.getParent();
            View word = parent.getChildAt(parent.indexOfChild(close) + 1);
            close.performClick();
            return answer("tapped the close button, which shows \"" + ((TextView) word).getText() + "\"");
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
}
