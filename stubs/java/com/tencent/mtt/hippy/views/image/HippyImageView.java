package com.tencent.mtt.hippy.views.image;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/** Hippy stand-in: the image component's view; shows what the engine's image adapter fetches for its url. */
public class HippyImageView extends ImageView implements HippyViewBase {
    private NativeGestureDispatcher gestureDispatcher;
    private String url;

    public HippyImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
        Context context = getContext();
        if (url == null || url.isEmpty() || !(context instanceof HippyInstanceContext)) {
            return;
        }
        HippyImageLoader loader = ((HippyInstanceContext) context).getEngineContext().getImageLoader();
        if (loader == null) {
            return;
        }
        // Only a success callback exists here, so a failed fetch leaves the view unchanged;
        // Hippy's loader callback also reports the start and the failure of a request.
        loader.fetchImage(url, drawable -> {
            if (url.equals(this.url) && drawable.getBitmap() != null) {
                setImageBitmap(drawable.getBitmap());
            }
        }, null);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        gestureDispatcher = dispatcher;
    }
}
