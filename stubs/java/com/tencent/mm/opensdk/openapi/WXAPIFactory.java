package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * WeChat OpenSDK stand-in. The handle hands each request to the WeChat app (package com.tencent.mm) as an intent
 * carrying the request's fields and the app id; without WeChat installed a request is refused (false).
 */
public final class WXAPIFactory {
    static final String TAG = "WXAPIFactory";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQ = "com.tencent.mm.opensdk.action.REQ";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                if (!installed(context)) {
                    return false;
                }
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null || !installed(context)) {
                    Log.w(TAG, "sendReq refused: " + (req == null ? "no request" : "WeChat not installed"));
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("_mmessage_appPackage", context.getPackageName());
                bundle.putString("_wxapi_appid", registered != null ? registered : appId);
                Intent intent = new Intent(ACTION_REQ).setPackage(WECHAT_PACKAGE).putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }

    static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
