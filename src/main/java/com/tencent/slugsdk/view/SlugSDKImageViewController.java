/*
 * Registers a controller under the Hippy component name "SlugSDKImageView" whose view factory
 * returns SlugSDKImageView in place of the stock image view. All other image-controller behaviour
 * is inherited unchanged.
 */
package com.tencent.slugsdk.view;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.views.image.HippyImageViewController;
import com.tencent.slugsdk.util.SlugLog;

@HippyController(name = "SlugSDKImageView")
public class SlugSDKImageViewController extends HippyImageViewController {
    private final String TAG = "SlugSDKImageViewController";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected SlugSDKImageView createViewImpl(Context context) {
        try {
            SlugLog.i(TAG, "start SlugSDKImageView createViewImpl");
            return new SlugSDKImageView(context);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Reached only when construction throws: the exception is logged and null is returned
        // instead of a view.
        return null;
    }

}
