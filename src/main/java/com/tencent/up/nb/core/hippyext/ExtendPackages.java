/*
 * Supplies Hippy with one view controller and no native modules. The controller keeps
 * HippyImageViewController's behaviour but creates HippyImageViewEx views, and it adds a
 * decodeFormat prop that goes straight to the view.
 */
package com.tencent.up.nb.core.hippyext;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyController;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.grobot_hippy.mtt.hippy.views.image.HippyImageViewController;
import com.tencent.up.nb.core.hippyext.view.HippyImageViewEx;

import java.util.ArrayList;
import java.util.List;

/** The NB core's own Hippy package, given to each engine first: "Image" views are HippyImageViewEx. */
public class ExtendPackages implements HippyAPIProvider {
    @Override
    public List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context) {
        // A new empty list each time, so this package adds no modules.
        return new ArrayList<>();
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(ImageViewExController.class);
        return controllers;
    }

    /**
     * The name "Image" binds this controller to JS components of that name.
     */
    @HippyController(name = "Image")
    public static class ImageViewExController extends HippyImageViewController {
        @Override
        protected View createViewImpl(Context context) {
            return new HippyImageViewEx(context);
        }

        @HippyControllerProps(name = "decodeFormat")
        public void setDecodeFormat(HippyImageViewEx view, String format) {
            view.setDecodeFormat(format);
        }
    }
}
