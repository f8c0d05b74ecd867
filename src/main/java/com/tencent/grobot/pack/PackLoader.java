/*
 * Template for pack queries: subclasses give the url and body, and this class adds platform and
 * SDK version, posts through HTTPS, and turns every outcome into exactly one listener call.
 */
package com.tencent.grobot.pack;

import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a pack query and answers the listener: the server's code (0 with "data" naming the pack,
 * "force" when the page must wait for it), or the HTTPS error code.
 */
abstract class PackLoader implements IPackLoader {
    private static final String TAG = "PackLoader";
    /**
     * Set before request; with no listener set, the result is dropped.
     */
    private PackListener listener;

    protected abstract String url();

    protected abstract JSONObject body() throws JSONException;

    protected static String base(boolean debug) {
        return debug ? Const.URL_BASE_TEST : Const.URL_BASE;
    }

    @Override
    public IPackLoader listener(PackListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void request() {
        JSONObject body;
        try {
            // put changes the object body() returned and returns it, so each request's body gets
            // the two common keys. If building the body throws, the listener gets -1 and nothing
            // is sent.
            body = body().put("platform", "Android").put("sdkVersion", Const.VERSION);
        } catch (JSONException e) {
            answer(-1, null, false);
            return;
        }
        HTTPS.post(url(), body, new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String result) {
                TLog.d(TAG, "pack query " + url() + " code=" + code);
                // A nonzero HTTPS code is forwarded unchanged and the body is not parsed.
                if (code != 0) {
                    answer(code, null, false);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int ret = obj.optInt("code", -1);
                    JSONObject data = obj.optJSONObject("data");
                    if (ret == 0 && data != null) {
                        answer(0, PackageInfo.from(data), obj.optBoolean("force", false));
                    } else {
                        // A success code without data is reported as -1, so code 0 always arrives
                        // with info. For example, {"code":0} gives -1, {"code":5} gives 5, and a
                        // body with no code gives -1.
                        answer(ret == 0 ? -1 : ret, null, false);
                    }
                } catch (JSONException e) {
                    // -2 marks a response that isn't JSON. optInt and optJSONObject never throw,
                    // so only the parse can land here.
                    answer(-2, null, false);
                }
            }
        });
    }

    private void answer(int code, PackageInfo info, boolean force) {
        if (listener != null) {
            listener.onReceivePackInfo(this, code, info, force);
        }
    }
}
