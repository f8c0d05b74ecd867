/*
 * Hippy image view that adds start-up logging to the inherited HippyImageView behaviour and keeps
 * a reference to the context it was created with.
 */
package com.tencent.slugsdk.view;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.mtt.hippy.views.image.HippyImageView;
import com.tencent.slugsdk.util.SlugLog;

public class SlugSDKImageView extends HippyImageView {

    private final String TAG = "SlugSDKImageView";
    private Context context = null;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SlugSDKImageView(Context context) {
        super(context);
        // Only the log call and the field assignment are inside the try, because the super
        // constructor runs before it.
        try {
            SlugLog.i(TAG, "start SlugSDKImageView");
            this.context = context;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
