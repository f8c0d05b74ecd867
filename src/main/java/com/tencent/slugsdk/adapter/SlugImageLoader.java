/*
 * Loads images for Hippy through Glide and hands them back as HippyDrawable objects. fetchImage
 * moves the work onto the main thread, and onLoadByGlide starts the Glide request. When the
 * resource arrives, its GIF bytes or its bitmap are put into a HippyDrawable on the shared daemon
 * Timer thread. The result is then posted back to the main thread through mHandler, and the Hippy
 * callback runs there.
 */
package com.tencent.slugsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.slugsdk.util.SlugLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class SlugImageLoader extends HippyImageLoader {

    /**
     * Context handed to Glide.with on every request; only the one-argument constructor sets it.
     */
    private Context appContext;

    public SlugImageLoader() {
    }

    public SlugImageLoader(Context context){
        this.appContext = context;
    }

    private final String TAG = "SlugImageLoader";

    /**
     * One daemon thread shared by all requests, so copy tasks run one after another and do not
     * keep the process alive.
     */
    private Timer mTimer = new Timer("SlugImageLoader", true);
    /**
     * Posts finished results back to the main thread, where the Hippy callback is invoked.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void fetchImage(String url, final Callback requestCallback, Object obj) {
        try {
            SlugLog.i(TAG, "start fetchImage");
            // Glide requests are started on the main thread, so calls from other threads are
            // re-posted there rather than run directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onLoadByGlide(appContext, url, requestCallback, DecodeFormat.PREFER_RGB_565);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onLoadByGlide(appContext, url, requestCallback, DecodeFormat.PREFER_RGB_565);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                   }
               });
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void onLoadByGlide(final Context context, final String url, final Callback requestCallback, final DecodeFormat decodeFormat) {
        SlugLog.e("onLoadByGlide", "onLoadByGlide context = " + context);
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            // Glide rejects a finishing or destroyed Activity, so the request is dropped and the
            // callback is not called; isDestroyed exists only from API 17, hence the version
            // check.
            if(activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                // 该activity已被销毁 不能执行任何的glide操作
                return;
            }
        }

        // RGB_565 uses two bytes per pixel instead of four, so a 100x100 image takes about 20 KB
        // rather than 40 KB. DATA keeps only the original downloaded bytes on disk. Disallowing
        // the hardware config keeps bitmaps in ordinary memory, where their pixels can be read.
        RequestOptions options = new RequestOptions().format(decodeFormat);
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.disallowHardwareConfig();


        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                SlugLog.d("DrawableTarget", "load bitmap Failed url = " + url);
            }

            @Override
            public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                final HippyDrawable hippyTarget = new HippyDrawable();
                // Other Drawable types fall through both branches without reaching the callback.
                if (resource instanceof GifDrawable){
                    SlugLog.e("Glide_RequestListener", " GifDrawable " + url);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                        ByteBuffer gifByteBuffer = ((GifDrawable) resource).getBuffer();
                        // The duplicate().clear() below gives a view with position 0 and limit at
                        // capacity, so every byte is read without moving the original buffer's
                        // position. The cast to Buffer makes the call bind to Buffer.clear() even
                        // on runtimes where ByteBuffer has no clear() override of its own.
                        byte[] gifBytesArray = new byte[gifByteBuffer.capacity()];

                        ((ByteBuffer) ((Buffer) gifByteBuffer.duplicate()).clear()).get(gifBytesArray);

                        hippyTarget.setData(gifBytesArray);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestCallback.onRequestSuccess(hippyTarget);
                            }
                          });

                        }
                    }, 0);
                } else if (resource instanceof BitmapDrawable){
                        SlugLog.e("Glide_RequestListener", " BitmapDrawable " + url);
                        // Bitmaps take the same Timer hop and main-thread post as GIFs, so both
                        // kinds reach the callback the same way.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                               BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                               hippyTarget.setData(bitmapDrawable.getBitmap());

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
