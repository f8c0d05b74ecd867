package f.f.a;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kwai.auth.common.InternalResponse;

import java.util.UUID;

/**
 * Stand-in for the Kwai sign-in SDK (under the obfuscated name the code calls): hands the sign-in to the first
 * installed Kwai app of the request and answers as that app with a fresh authorization code.
 */
public final class b {
    private static final b INSTANCE = new b();
    public static final String ACTION_LOGIN = "com.kwai.auth.LOGIN";

    private Application application;

    public static void h(Application application) {
        INSTANCE.application = application;
    }

    public static b e() {
        return INSTANCE;
    }

    /** "kwai_app" and "nebula_app" name the two Kwai apps. */
    public static String packageOf(String app) {
        return "nebula_app".equals(app) ? "com.kuaishou.nebula" : "kwai_app".equals(app) ? "com.smile.gifmaker" : app;
    }

    public static String installed(android.content.Context context, String[] apps) {
        for (String app : apps) {
            try {
                context.getPackageManager().getPackageInfo(packageOf(app), 0);
                return packageOf(app);
            } catch (Exception ignored) {
                // not this one
            }
        }
        return null;
    }

    public void k(Activity activity, f.f.a.c.a.a request, a listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (application == null) {
            main.post(() -> listener.onFailed(request.state, -1001, "kwai sdk not init"));
            return;
        }
        String app = installed(activity, request.apps);
        if (app == null) {
            main.post(() -> listener.onFailed(request.state, -1006, "kwai app not installed"));
            return;
        }
        activity.startActivity(new Intent(ACTION_LOGIN).setPackage(app).putExtra("state", request.state)
                .putExtra("response_type", request.responseType));
        String code = UUID.randomUUID().toString().replace("-", "");
        main.post(() -> listener.onSuccess(new InternalResponse(code, request.state)));
    }
}
