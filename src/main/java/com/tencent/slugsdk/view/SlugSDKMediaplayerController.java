/*
 * Hippy controller registered as "SlugSDKVideo" that creates SlugSDKMediaplayer views, passes them
 * the src, title and vid props, and turns two named functions into view calls. createViewImpl
 * finds the host Activity by unwrapping the HippyInstanceContext and keeps it in a field. A later
 * creation whose context cannot be unwrapped therefore reuses the last activity found, or null if
 * none was ever found. Each prop setter and the body of dispatchFunction catch exceptions and log
 * them, so a failing view call is not passed back to the Hippy side.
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
import com.tencent.slugsdk.util.SlugUtil;

@HippyController(name = "SlugSDKVideo")
public class SlugSDKMediaplayerController extends HippyViewController<SlugSDKMediaplayer> {

    private final String TAG = "SlugSDKMediaplayerController";
    /**
     * Written only by createViewImpl and shared by every view this controller creates afterwards;
     * a failed lookup leaves it unchanged.
     */
    private Activity activity;

    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKMediaplayer view, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            view.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKMediaplayer view, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            view.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKMediaplayer view, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            view.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected SlugSDKMediaplayer createViewImpl(Context context) {
        try {
            SlugLog.i(TAG, "start SlugSDKMediaplayer createViewImpl");
            // The field changes only when the context is a HippyInstanceContext that wraps an
            // Activity. In every other case an error is logged and the player is still built with
            // whatever the field already holds.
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
            return new SlugSDKMediaplayer(context, this.activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }


    @Override
    public void dispatchFunction(SlugSDKMediaplayer view, String functionName, HippyArray params) {
        super.dispatchFunction(view, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:" + functionName);
            SlugLog.i(TAG, "params0:" + params.toString());
            // A null params fails at the toString log above and ends in the catch. switchVid takes
            // the vid from index 0 and the title from index 1, and calls the view only when
            // SlugUtil.strNotEmpty accepts the vid. releasePlayer calls destroy, and other names
            // get nothing beyond the super dispatch.
            switch (functionName) {
                case "switchVid":
                    String vid = params.getString(0);
                    String title = params.getString(1);
                    if (SlugUtil.strNotEmpty(vid)) {
                        view.switchVid(vid, title);
                    } else {
                        SlugLog.e(TAG,"switchVid vid is empty");
                    }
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

}
