/*
 * Builds and starts a Glide image load for a URL string. The placeholder and error image are
 * chosen by the type of the argument passed, and the load targets an ImageView when one is given.
 * The two nested Glide transformations each identify themselves by a fixed ID string, which feeds
 * their disk cache key, equality and hash. CenterCrop makes all of its instances interchangeable.
 * GlideRoundTransform draws the source into a rounded rectangle, and its radius in pixels also
 * enters its key and equality.
 */
package com.tencent.grobot.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.resource.bitmap.r;
import com.bumptech.glide.request.e_2;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.up.nb.core.utils.TLog;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ImageLoader {

    /**
     * Context and url must be non-null, or an IllegalArgumentException is thrown before any work.
     */
    public static void load (Context context, Object url, Object placeHolder, Object error, int mode, ImageView view, IServiceCallback callbackReceiver){
        if (context == null || url == null){
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }

        // The cast throws ClassCastException when url is not a String, so callers must pass the
        // address as text.
        final String realUrl = (String) url;

        TLog.d("ImageLoader", "url = " + realUrl);
        // Decoding prefers RGB_565, which takes two bytes per pixel instead of four.
        e_2 defaultOpt = new e_2()
                .l(DecodeFormat.PREFER_RGB_565)
                .g(h.b)
                .f();
        // A Drawable and an Integer go to different option calls. Any other type adds nothing,
        // while a null placeholder is passed on as an explicit null Drawable.
        if (placeHolder != null){
            if (placeHolder instanceof Drawable) {
                defaultOpt.W((Drawable) placeHolder);
            }else if(placeHolder instanceof Integer){
                defaultOpt.V((int) placeHolder);
            }
        }else{
            defaultOpt.W(null);
        }
        // Same type split as the placeholder, but a null error image adds nothing at all.
        if (error != null){
            if (error instanceof Drawable) {
                defaultOpt.k((Drawable) error);
            }else if(error instanceof Integer){
                defaultOpt.j((int) error);
            }
        }

        // The options are applied to the builder before loadReal starts it, so they govern this
        // request.
        f_2<Drawable> builder = c_2.t(context).g(realUrl);
        builder.a(defaultOpt);

        loadReal(placeHolder, error, view, callbackReceiver, builder);
    }

    private static void loadReal(Object placeHolder, Object error, ImageView view, IServiceCallback callbackReceiver, f_2<Drawable> builder) {
        // With a view the builder is handed that view; without one, r() is called with no view.
        if (view != null){
            builder.k(view);
        }else{
            builder.r();
        }
    }


    /**
     * Every instance equals every other, and hashCode and the cache key are fixed, so the
     * framework sees all CenterCrop objects as one transformation whatever their context.
     */
    public static class CenterCrop extends com.bumptech.glide.load.resource.bitmap.e_2 {

        private static final String ID = "com.tencent.grobot.imageloader.CenterCropTransformation";
        private static final byte[] ID_BYTES = ID.getBytes();

        private com.bumptech.glide.load.engine.bitmap_recycle.e_2 pool;
        private Context context;

        public CenterCrop(Context context) {
            this.context = context;
            // transform works with this pool, taken from the context at construction, not with the
            // pool passed to transform.
            this.pool = c_2.c(context).f();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CenterCrop;
        }

        @Override
        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A source with no reported config falls back to ARGB_8888.
            Bitmap.Config config = (toTransform.getConfig() != null)
                    ? toTransform.getConfig()
                    : Bitmap.Config.ARGB_8888;
            Bitmap toReuse = this.pool.c(outWidth, outHeight, config);
            Bitmap transformed = r.b(this.pool, toTransform, outWidth, outHeight);

            //if we had to resort to creating a new bitmap ditch the new one
            if (toReuse != null && toReuse != transformed) {
                toReuse.recycle();
            }

            return transformed;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Only the ID bytes enter the key, so the output size never changes it.
            messageDigest.update(ID_BYTES);
        }

        public String getId() {
            return ID;
        }

        @Override
        public int hashCode() {
            // The constant hash agrees with equals, which treats all instances as equal.
            return 584448867;
        }
    }

    public static class GlideRoundTransform extends com.bumptech.glide.load.resource.bitmap.e_2 {

        private static final String ID = "com.tencent.grobot.imageloader.GlideRoundTransform";
        private static final byte[] ID_BYTES = ID.getBytes();

        private float radius = 0f;

        public GlideRoundTransform(int dp) {
            super();
            // Converts dp to pixels with the system display density. For example, density 3.0 and
            // dp 8 give a radius of 24 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The result keeps the source's own width and height.
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(com.bumptech.glide.load.engine.bitmap_recycle.e_2 pool, Bitmap source) {
            if (source == null) return null;

            // ARGB_8888 keeps an alpha channel for the corners outside the rounded rectangle. A
            // pooled bitmap of the exact size is reused when available, and a new one is created
            // otherwise.
            Bitmap result = pool.c(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP tiling with a rectangle the size of the source maps each source pixel to the
            // same spot, so nothing is stretched.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        public String getId() {
            // The radius is rounded, so 24.4 px gives the class name followed by 24.
            return GlideRoundTransform.class.getName() + Math.round(radius);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
            // The four bytes of the float radius follow the ID, so transforms with different radii
            // get different disk cache keys.
            messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by exact float radius, which matches the floatToIntBits term in
            // hashCode.
            return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return -215838994 + Float.floatToIntBits(radius);
        }
    }

}
