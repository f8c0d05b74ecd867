package com.tencent.grobot_hippy.mtt.hippy.views.image;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyController;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/** Stand-in for Hippy's image controller (relocated copy): "Image" views, prop "src". */
@HippyController(name = "Image")
public class HippyImageViewController extends HippyViewController<HippyImageView> {
    @Override
    protected View createViewImpl(Context context) {
        return new HippyImageView(context);
    }

    /**
     * Only src is taken here, while Hippy's image controller also takes resizeMode and other
     * props.
     */
    @HippyControllerProps(name = "src")
    public void setUrl(HippyImageView view, String url) {
        view.setUrl(url);
    }
}
