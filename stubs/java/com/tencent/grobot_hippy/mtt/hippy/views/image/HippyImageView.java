package com.tencent.grobot_hippy.mtt.hippy.views.image;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.grobot_hippy.mtt.hippy.HippyInstanceContext;
import com.tencent.grobot_hippy.vfs.ResourceDataHolder;

/**
 * Stand-in for Hippy's HippyImageView (relocated copy): fetches its src through the engine's resource loader
 * (the processors the host gave, then the network) and shows the decoded bitmap.
 */
public class HippyImageView extends ImageView {
    private String url;
    private ResourceDataHolder lastResult;

    public HippyImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof HippyInstanceContext)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof HippyInstanceContext) || url == null) {
            return;
        }
        ((HippyInstanceContext) c).getEngineContext().getVfsManager().fetchResourceAsync(url, holder -> post(() -> {
            if (!url.equals(this.url)) {
                return;
            }
            lastResult = holder;
            byte[] bytes = holder.resultCode == 0 ? holder.getBytes() : null;
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            setImageBitmap(bitmap);
        }));
    }

    /** The last fetch that reached this view (code, headers, bytes), or null. */
    public ResourceDataHolder getLastResult() {
        return lastResult;
    }
}
