/*
 * Hippy controller registered as "SlugSDKVideo" that creates SlugSDKVideo views, passes them the
 * src, title and vid props, and turns the switchVid and releasePlayer functions into view calls.
 * createViewImpl unwraps the HippyInstanceContext to find the host Activity and stores it in a
 * field that later creations reuse when unwrapping fails. onViewDestroy calls destroy when Hippy
 * drops a view, which releases the player and unregisters its lifecycle receiver.
 */
package com.tencent.slugsdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.util.SlugLog;

@HippyController(name = "SlugSDKVideo")
public class SlugSDKVideoController extends HippyViewController<SlugSDKVideo> {

    private final String TAG = "SlugSDKVideoController";
    /**
     * Holds the last activity found by createViewImpl and is never cleared. It is null until a
     * lookup succeeds, and the SlugSDKVideo constructor then fails early and logs.
     */
    private Activity activity;

    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKVideo view, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            view.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKVideo view, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            view.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The vid and title stored through these setters are read when the view first attaches; after
     * that, only switchVid changes the video.
     */
    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKVideo view, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            view.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected SlugSDKVideo createViewImpl(Context context) {
        try {
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl");
            if (context instanceof HippyInstanceContext) {
                HippyInstanceContext hippyContext = ((HippyInstanceContext)context);

                if (hippyContext.getBaseContext() instanceof Activity) {
                    this.activity = (Activity)hippyContext.getBaseContext();
                } else {
                    SlugLog.e(TAG, "hippyContext is not activity");
                }
            } else {
                SlugLog.e(TAG, "context is not hippyContext");
            }
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl activity:" + activity);
            // The view gets the Hippy context, which its receiver registration also uses, and the
            // unwrapped activity for window and orientation access.
            return new SlugSDKVideo(context, this.activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }


    @Override
    public void dispatchFunction(SlugSDKVideo view, String functionName, HippyArray params) {
        super.dispatchFunction(view, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:" + functionName);
            SlugLog.i(TAG, "params0:" + params.toString());
            switch (functionName) {
                case "switchVid":
                    // Calls with fewer than two arguments are rejected, while an empty vid is
                    // passed on to the view; index 0 is the vid and index 1 the title. A null
                    // params fails earlier at the toString log and ends in the catch.
                    if (params.size() < 2) {
                        SlugLog.e(TAG, "switchVid params error");
                        return;
                    }
                    String vid = params.getString(0);
                    String title = params.getString(1);
                    view.switchVid(vid, title);
                    break;
                case "releasePlayer":
                    view.destroy();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onViewDestroy(SlugSDKVideo view) {
        // destroy may already have run through releasePlayer or the onDestroy broadcast, so this
        // call can repeat it; the null check guards only this call.
        super.onViewDestroy(view);
        SlugLog.i(TAG, "onViewDestroy");
        if (view != null) {
            view.destroy();
        }
    }
}
