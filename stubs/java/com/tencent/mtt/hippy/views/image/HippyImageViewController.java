package com.tencent.mtt.hippy.views.image;

import android.content.Context;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

/** Hippy stand-in: the controller of the image component ("Image"). */
@HippyController(name = "Image")
public class HippyImageViewController extends HippyViewController<HippyImageView> {

    @Override
    protected HippyImageView createViewImpl(Context context) {
        return new HippyImageView(context);
    }

    /**
     * Only src is handled here; Hippy's Image controller also sets resizeMode, tintColor and other
     * props.
     */
    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setUrl(HippyImageView view, String url) {
        view.setUrl(url);
    }
}
