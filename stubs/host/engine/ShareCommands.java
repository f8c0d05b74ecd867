package engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bytedance.sdk.open.douyin.d;
import com.tencent.share_icreate.ShareICreator;
import com.tencent.share_icreate.config.GlobalConfig;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's calls of the share part (ShareICreator through INSTANCE, results back through the UeApi natives of
 * the engine stand-in stubs/native/UE4.c), and the other apps' part where the start plays them.
 * In the JSON arguments, $files stands for the game's files directory.
 */
public class ShareCommands implements EngineHost.Commands {

    /** What the engine stand-in was handed since the last call (one line a call). */
    public static native String takeEngineCalls();

    private static boolean loaded;
    private static Activity activity;

    /** The engine's side: its library, the share servers on loopback, the game's activity. */
    public static synchronized Activity engine() throws Exception {
        if (!loaded) {
            System.loadLibrary("UE4");
            loaded = true;
        }
        ShareServer.start();
        if (activity == null || activity.isDestroyed() || activity.getApplication() != AndroidHost.app()) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return activity;
    }

    /** Runs Android until the engine is handed something or another app is asked something (or timeoutMs). */
    public static String await(long timeoutMs) throws Exception {
        StringBuilder out = new StringBuilder();
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            boolean otherApp = false;
            for (String shown : AndroidHost.pump()) {
                out.append("  ").append(shown).append('\n');
                otherApp |= shown.startsWith("intent");
            }
            String calls = takeEngineCalls();
            out.append(calls);
            if (otherApp) {
                // another app was asked: give it a second to answer
                end = Math.min(end, System.currentTimeMillis() + 1000);
            }
            if (!calls.isEmpty() || System.currentTimeMillis() > end) {
                return out.toString().trim();
            }
            Thread.sleep(20);
        }
    }

    /** Runs Android until an app is asked to start something (or timeoutMs); answers that intent, or null. */
    public static Intent awaitIntent(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(AndroidHost.app()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Installs another app (by package) on the device; WeChat and QQ also answer their URL schemes, as on a phone. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(AndroidHost.app().getPackageManager()).installPackage(info);
        String scheme = Map.of("com.tencent.mm", "weixin", "com.tencent.mobileqq", "mqqapi").get(packageName);
        if (scheme != null) {
            ComponentName entry = new ComponentName(packageName, packageName + ".SchemeEntryActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme(scheme);
            shadowOf(AndroidHost.app().getPackageManager()).addActivityIfNotPresent(entry);
            shadowOf(AndroidHost.app().getPackageManager()).addIntentFilterForActivity(entry, filter);
        }
    }

    /** Plays the Douyin app answering the game: kind "share" (code, sub code) or "auth" (code, auth code). */
    public static String douyinAnswers(String kind, int errorCode, String extra) throws Exception {
        Intent answer = new Intent().setComponent(new ComponentName(AndroidHost.app().getPackageName(),
                "com.tencent.icreate_douyin.douyinapi.DouYinCallActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(d.EXTRA_ERROR_CODE, errorCode).putExtra(d.EXTRA_ERROR_MSG, errorCode == 0 ? "" : "douyin error " + errorCode);
        if ("share".equals(kind)) {
            answer.putExtra(d.EXTRA_TYPE, 4).putExtra(d.EXTRA_SUB_CODE, extra == null ? errorCode : Integer.parseInt(extra));
        } else {
            answer.putExtra(d.EXTRA_TYPE, 2).putExtra(d.EXTRA_AUTH_CODE, extra).putExtra(d.EXTRA_GRANTED, "user_info");
        }
        AndroidHost.app().startActivity(answer);
        return await(10000);
    }

    private static String files(String args) throws Exception {
        return args.replace("$files", engine().getFilesDir().getAbsolutePath());
    }

    /** Splits "JSON rest" after the first JSON value. */
    private static String[] firstJson(String args) {
        int depth = 0;
        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);
            depth += c == '[' || c == '{' ? 1 : c == ']' || c == '}' ? -1 : 0;
            if (depth == 0) {
                return new String[]{args.substring(0, i + 1), args.substring(i + 1).trim()};
            }
        }
        return new String[]{args, ""};
    }

    @Override
    public void register(Map<String, EngineHost.Command> commands) {
        // share.setup appId [loginId [loginType]]
        commands.put("share.setup", args -> {
            String[] a = args.split("\\s+");
            if (a.length > 1) {
                System.setProperty("share.login.id", a[1]);
            }
            if (a.length > 2) {
                System.setProperty("share.login.type", a[2]);
            }
            Activity game = engine();
            ShareICreator.INSTANCE.setupWithAppID(game, a[0]);
            long end = System.currentTimeMillis() + 10000;
            while (GlobalConfig.INSTANCE.getDouYinSharePermissions().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return "config: enableSDK " + GlobalConfig.INSTANCE.isEnableSDK() + ", douyin permissions "
                    + GlobalConfig.INSTANCE.getDouYinSharePermissions() + "; share dir "
                    + new File(game.getCacheDir(), "iCreateShare").isDirectory();
        });
        // share.install package: another app on the device
        commands.put("share.install", args -> {
            install(args.trim());
            return "installed " + args.trim();
        });
        // share.file name bytes: a video of the game in $files
        commands.put("share.file", args -> {
            String[] a = args.split("\\s+");
            File file = new File(engine().getFilesDir(), a[0]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[Integer.parseInt(a[1])]);
            }
            return file.getAbsolutePath();
        });
        // share.video platform json
        commands.put("share.video", args -> {
            String[] a = args.split("\\s+", 2);
            ShareICreator.INSTANCE.shareVideo(engine(), a[0], a.length > 1 ? files(a[1]) : null);
            return await(10000);
        });
        // share.publish accountsJson contentJson
        commands.put("share.publish", args -> {
            String[] a = firstJson(files(args));
            ShareICreator.INSTANCE.publishVideo(engine(), a[0], a[1]);
            return await(20000) + "\n  server: " + ShareServer.describe();
        });
        // share.authorize request platform [json]
        commands.put("share.authorize", args -> {
            String[] a = args.split("\\s+", 3);
            ShareICreator.INSTANCE.authorizePlatform(engine(), Integer.parseInt(a[0]), a[1], a.length > 2 ? a[2] : null);
            return await(10000);
        });
        // share.douyin share code [subCode] | auth code [authCode]: the Douyin app answers
        commands.put("share.douyin", args -> {
            String[] a = args.split("\\s+");
            engine();
            return douyinAnswers(a[0], Integer.parseInt(a[1]), a.length > 2 ? a[2] : null);
        });
    }
}
