/*
 * Relative layout that hosts a VideoPlayerView in a Hippy page and moves it between itself and the
 * activity's decor view for full screen. Props store vid and title. onAttachedToWindow builds the
 * player once from those values, and switchVid reloads it later. Player callbacks drive the
 * full-screen switch and the removal of the player. A local broadcast receiver maps the host
 * activity's lifecycle events to pause, start, release, orientation and destroy. The receiver is
 * registered in the constructor and unregistered in destroy.
 */
package com.tencent.slugsdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;

public class SlugSDKVideo extends RelativeLayout implements HippyViewBase{

    /**
     * Set by Hippy through setGestureDispatcher; onTouchEvent merges its result only when it is
     * non-null.
     */
    private NativeGestureDispatcher mGestureDispatcher;

    //腾讯播放相关
    private VideoPlayerView newestVideoView;
    private String vid;
    private String title;
    private String videoUrl;
    private boolean isFullScreen;
    /**
     * Params the player gets while it sits inside this layout; created in onAttachedToWindow and
     * reused to put the player back after full screen.
     */
    private FrameLayout.LayoutParams requestedLayoutParams;
    /**
     * Filled by the runnable posted from the constructor; the values are only logged.
     */
    private int requestWidth, requestHeight;

    private final String TAG = "SlugSDKVideo";
    private Activity activity;
    /**
     * The activity's decor view; in full screen the player is added here at MATCH_PARENT so that
     * it covers the window.
     */
    private ViewGroup rootView;
    private Context context;
    /**
     * Orientation restored when full screen ends; taken at construction and again each time full
     * screen is entered.
     */
    private int requestedOrientation;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private boolean curfullScreen = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SlugSDKVideo(Context context, Activity activity) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            // The activity is read before the receiver is registered, so a null activity throws
            // here. The catch then skips attachBroadCastReceiver, and such a view gets no
            // lifecycle broadcasts.
            rootView = (ViewGroup) activity.getWindow().getDecorView();
            this.requestedOrientation = activity.getRequestedOrientation();
            // Posted so that getWidth and getHeight are read on a later main-thread pass rather
            // than during construction, when both are still zero.
            post(new Runnable() {
                @Override
                public void run() {
                    requestWidth = getWidth();
                    requestHeight = getHeight();
                    SlugLog.i(TAG, "requestWidth:" + requestWidth + ";requestHeight:" + requestHeight);
                }
            });
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }


    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                // The view acts only on broadcasts whose "curActivityName" extra equals its own
                // activity.toString(), so a player reacts only to its host activity's events. A
                // missing action, name or lifecycle extra throws inside the try and is only
                // logged.
                if (intent.getAction().equals("broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                    if (curActivityName.equals(activity.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);
                        // onStop pauses the player and onRestart starts it. onBackPressed releases
                        // the player and drops the reference, so switchVid has nothing to reload
                        // until a later attach builds a new player. onDestroy runs the full
                        // destroy.
                        switch (lifecycle) {
                            case "onDestroy":
                                destroy();
                                break;
                            case "onStop":
                                if (newestVideoView != null) {
                                    newestVideoView.pause();
                                }
                                break;
                            case "onRestart":
                                if (newestVideoView != null) {
                                    newestVideoView.start();
                                }
                                break;
                            case "onBackPressed":
                                if (newestVideoView != null) {
                                    newestVideoView.release();
                                    newestVideoView = null;
                                }
                                break;
                            case "onOrientationChanged":
                                // Only "1" and "0" are acted on; orienChanged treats 0 as
                                // portrait.
                                if (params != null) {
                                    if (params.equals("1")) {
                                        orienChanged(1);
                                    } else if (params.equals("0")) {
                                        orienChanged(0);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * The receiver is registered with the context given to the constructor; destroy unregisters
     * the same instance held in localReceiver.
     */
    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG, "start forceViewMeasure");
            // Re-measures with EXACTLY specs at the current width and height, then lays out at the
            // current bounds. Children such as the player are measured and placed again while the
            // view's own size stays the same. For a 1080x608 view, both specs are EXACTLY with
            // those values.
            this.measure(MeasureSpec.makeMeasureSpec(this.getWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getHeight(),
                    MeasureSpec.EXACTLY));
            this.layout(this.getLeft(), this.getTop(),
                    this.getRight(), this.getBottom());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 播放器回调
    private void onSwitchModeCallback(boolean fullScreen) {
        // Entering full screen saves the orientation, asks for sensor landscape and moves the
        // player from this layout to the decor view. Leaving full screen restores the saved
        // orientation and puts the player back with requestedLayoutParams.
        try {
            SlugLog.i(TAG, "start onSwitchMode：" + fullScreen);
            this.curfullScreen = fullScreen;
            if (fullScreen) {
                this.requestedOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                removeView(newestVideoView);
                rootView.addView(newestVideoView, layoutParams);
            } else {
                activity.setRequestedOrientation(this.requestedOrientation);
                SlugLog.i(TAG, "layoutWidth:" + requestedLayoutParams.width);
                rootView.removeView(newestVideoView);
                addView(newestVideoView, requestedLayoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 播放器回调
    private void onViewFinishCallback() {
        // The player is removed from whichever parent holds it: the decor view in full screen,
        // otherwise this layout. The reference is kept, so onAttachedToWindow will not build
        // another player.
        try {
            SlugLog.i(TAG, "start onViewFinish");
            //关闭原生层关闭界面，则移除播放器
            if (rootView.indexOfChild(this.newestVideoView) != -1) {
                rootView.removeView(newestVideoView);
            } else {
                removeView(newestVideoView);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void orienChanged(int orientation) {
        try {
            SlugLog.i(TAG, "start orienChanged：" + orientation);
            boolean isPortrait = orientation == 0;
            // 竖屏不处理，横屏则让播放器跟随传感器方向
            if (isPortrait) {
                return;
            }
            // Any value other than 0 gets full-sensor orientation. The player must be non-null
            // here; a null player throws after the orientation has already changed, and the
            // exception is logged.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            newestVideoView.orienChanged(orientation);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Reached from the onDestroy broadcast, from the controller's releasePlayer function and from
     * onViewDestroy, so it can run more than once for one view. It releases the player but keeps
     * the reference and leaves the player attached.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (this.newestVideoView != null) {
                this.newestVideoView.release();
            }
            localBroadcastManager.unregisterReceiver(localReceiver);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            SlugLog.i(TAG, "start onAttachedToWindow");
            this.requestedLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SlugLog.i(TAG, "newVersion");
            // A player built on an earlier attach is still in this view, or in full screen: it is
            // kept.
            if (this.newestVideoView != null) {
                return;
            }
            WeakReference<Activity> weakReference = new WeakReference<>(this.activity);
            // A player is built on the first attach from the vid and title set by props. It holds
            // the activity only through a weak reference.
            this.newestVideoView = new VideoPlayerView(weakReference, vid, title, false, new VideoPlayerView.VideoPlayerCallback() {
                @Override
                public void onSwitchMode(boolean isFull) {
                    onSwitchModeCallback(isFull);
                }

                @Override
                public void onViewFinish() {
                    onViewFinishCallback();
                }
            });
            addView(this.newestVideoView, this.requestedLayoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The dispatcher's result is OR-ed with the inherited result, so the event counts as
        // handled if either side handles it. The non-short-circuit | lets the dispatcher see every
        // event.
        boolean ret = super.onTouchEvent(ev);
        if (mGestureDispatcher != null) {
            ret = ret | mGestureDispatcher.handleTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void requestLayout() {
        try {
            SlugLog.i(TAG, "start requestLayout");
            // Every layout request also posts forceViewMeasure, so the view measures and lays out
            // its children again at its current size on a later main-thread pass.
            this.post(new Runnable() {
                @Override
                public void run() {
                    SlugLog.i(TAG, "start MeasureSpec");
                    forceViewMeasure();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        super.requestLayout();
    }

    @Override
    public void setGestureDispatcher(@Nullable NativeGestureDispatcher dispatcher) {
        mGestureDispatcher = dispatcher;
    }

    /**
     * The src prop is only logged and not stored; the player is built and reloaded from vid and
     * title.
     */
    public void setSrc(String src) {
        try {
            SlugLog.i(TAG, "start setSrc src:" + src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setTitle(String title) {
        try {
            // Titles set through props pass through SlugUtil.unicodeToString before they are
            // stored, while switchVid stores its title as given.
            String decode = SlugUtil.unicodeToString(title);
            SlugLog.i(TAG, "start setTitle title:" + title + ";decode:" + decode);
            this.title = decode;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setVid(String vid) {
        try {
            SlugLog.i(TAG, "start setVid vid:" + vid);
            // The vid is only stored. The player reads it on its first build in
            // onAttachedToWindow, so a later change has no effect on playback until switchVid.
            this.vid = vid;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void switchVid(String vid, String title) {
        try {
            SlugLog.i(TAG, "start switchVid, vid: " + vid + ";title:" + title);
            // Both fields are updated so a player rebuilt on a later attach uses the new video.
            // The current player is then reloaded in place; with no player, the reload throws and
            // is logged.
            setVid(vid);
            this.title = title;
            this.newestVideoView.reload(this.vid, title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
