/*
 * Loads images for the Hippy image adapter through Glide and returns them as HippyDrawable
 * objects. The constructor registers a resource id as ViewTarget's tag id, but only when a
 * reflectively read static field is null. fetchImage ignores the image option and always requests
 * the default decode format. The decoded drawable arrives in a SimpleTarget. GIF bytes or bitmaps
 * are copied into the HippyDrawable on a daemon timer thread, and the success callback is then
 * posted to the main thread. Failed loads are only logged. Drawables that are neither GIF nor
 * bitmap also produce no callback.
 */
package com.tencent.up.nb.core.hippyext.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.utils.ContextHolder;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class DrawableTarget extends HippyImageLoader {
    private static final String TAG = "DrawableTarget";
    /**
     * A single daemon thread runs every copy task of this instance in order, so one slow GIF copy
     * delays later results; being a daemon, it does not keep the process alive.
     */
    private Timer mTimer = new Timer("DrawableTarget", true);
    /**
     * RGB_565 stores two bytes per pixel and no alpha, so a 100x100 image takes 20,000 bytes
     * instead of 40,000 with ARGB_8888.
     */
    private static final DecodeFormat DECODE_FORMAT_DEFAULT = DecodeFormat.PREFER_RGB_565;

    /**
     * Bound to the main looper, so requestCallback always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DrawableTarget() {
        Field field = null;
        try {
            // If the field is not found, the failure is logged and tag id registration is skipped
            // entirely.
            field = ViewTarget.class.getDeclaredField("g");
        } catch (NoSuchFieldException e) {
            TLog.d(TAG, "Can not get field");
        }
        if (field != null) {
            // Needed so the read below succeeds whatever the field's access modifier.
            field.setAccessible(true);
            try {
                // Register the view tag id only if none has been set yet
                if (field.get(ViewTarget.class) == null) {
                    ViewTarget.setTagId(com.tencent.grobot.R.id.glide_tag);
                }
            } catch (IllegalAccessException e) {
                TLog.d(TAG, "Can not get field");
            }
        }
    }

    @Override
    public void fetchImage(String url, final Callback callback, Object imageOption) {
        Context context = ContextHolder.getAppContext();
        DecodeFormat decodeFormat = DECODE_FORMAT_DEFAULT;
        onLoadByGlide(context, url, callback, decodeFormat);
    }


    private void onLoadByGlide(final Context context, final String url, final Callback requestCallback, DecodeFormat format) {
        TLog.e("onLoadByGlide","onLoadByGlide context = " + context);
        // A load started for a finishing or destroyed Activity returns early without calling the
        // callback. Because && binds tighter than ||, isDestroyed is checked only on API 17 and
        // later, where it exists.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    && activity.isDestroyed()) {
                return;
            }
        }
        RequestOptions options = new RequestOptions()
                .format(format);
        options.diskCacheStrategy(DiskCacheStrategy.b);
        options.f();
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        requestBuilder.apply(options);
        // Both methods return false, so Glide still notifies the target below; this listener only
        // adds logging.
        requestBuilder.m(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                TLog.e("Glide_RequestListener","load bitmap Failed url = " + url);
                TLog.e("Glide_RequestListener","error msg : "+e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource) {
                return false;
            }
        });
        // The no-argument SimpleTarget asks Glide for the resource at its original size.
        requestBuilder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                TLog.d(TAG, "load bitmap Failed url = " + url);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
               // One HippyDrawable is created per result. It is filled on the timer thread and
               // handed to the callback on the main thread.
               final HippyDrawable hippyTarget = new HippyDrawable();
                if (resource instanceof GifDrawable) {
                    TLog.e("Glide_RequestListener"," GifDrawable "+url);
                    // A zero delay means the task runs as soon as the timer thread is free.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ByteBuffer buffer = ((GifDrawable) resource).getBuffer();
                            // The array is sized to the whole buffer; for a capacity of 4096 it
                            // holds 4096 bytes. duplicate().clear() reads from position 0 to
                            // capacity without moving the GifDrawable's own buffer position.
                            byte[] bytes = new byte[buffer.capacity()];
                            ((ByteBuffer) buffer.duplicate().clear()).get(bytes);
                            hippyTarget.setData(bytes);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallback.onRequestSuccess(hippyTarget);
                                }
                            });
                          }
                    }, 0);
                } else if (resource instanceof BitmapDrawable) {
                    TLog.e("Glide_RequestListener"," BitmapDrawable "+url);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Hands the already decoded bitmap to the HippyDrawable instead of
                            // copying raw bytes as the GIF path does.
                            hippyTarget.setData(((BitmapDrawable) resource).getBitmap());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallback.onRequestSuccess(hippyTarget);
                                }
                            });
                        }
                    }, 0);
                }
            }
        });
    }
}
