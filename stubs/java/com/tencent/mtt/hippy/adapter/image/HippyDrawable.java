package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Hippy stand-in: an image fetched for an image view, as encoded bytes (GIF) or a bitmap. */
public class HippyDrawable {
    private byte[] data;
    private Bitmap bitmap;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getData() {
        return data;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }
}
