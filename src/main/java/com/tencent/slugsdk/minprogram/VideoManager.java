/*
 * Overlays a native VideoPlayerView on the activity's decor view, placed relative to the mini
 * program container, and handles full-screen switching and rotation for it. play sizes the view
 * through resize and then creates it, or reloads it if it already exists. The view's callbacks
 * come back through onSwitchModeCallback and onViewFinishCallback. A local broadcast receiver,
 * registered by the constructor, maps the activity's lifecycle events to reStart, stop and finish.
 * resize stores the inline layoutParams, and requestedOrientation keeps the orientation saved
 * before landscape is forced, so that both can be restored when full screen ends.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;

import java.lang.ref.WeakReference;

/**
 * Every instance registers its own receiver, so several instances built for one activity all react
 * to that activity's broadcasts.
 */
public class VideoManager {

    private static final String TAG = "VideoManager";
    /**
     * Null until play creates it; finish and onViewFinishCallback set it back to null, so the next
     * play builds a new view.
     */
    private VideoPlayerView nativeVideoView = null;
    private LocalBroadcastManager localBroadcastManager;
    private VideoManager videoManager = this;
    private LocalReceiver localReceiver;
    /**
     * Container found by SlugMiniProgramActivity.CONTAINER_ID; its on-screen position is the
     * origin that resize adds to every margin.
     */
    private RelativeLayout viewGroup;
    private float scale; //屏幕密度
    /**
     * Orientation saved before landscape is forced, either in play or on entering full screen, and
     * restored on leaving full screen.
     */
    private int requestedOrientation;
    /**
     * Inline placement in pixels built by resize; reapplied on leaving full screen and on
     * landscape rotation when play did not start in full screen.
     */
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout.LayoutParams fullLayoutParams;
    /**
     * Notch height in pixels, or 0 when the layout is full screen; resize adds it to the left
     * margin in landscape and to the top margin in portrait.
     */
    private int margin;
    private ViewGroup decorView;
    /**
     * Last mode reported by the player view; while true, resize stores new params but does not
     * apply them.
     */
    private boolean curfullScreen;
    private Activity ctx;
    /**
     * Full-screen flag of the latest play call; makes resize use MATCH_PARENT and skip
     * positioning.
     */
    private boolean initFullScreen;

    /**
     * Any failure, such as a missing container or one that is not a RelativeLayout, is only logged
     * and leaves the later fields unset.
     */
    public VideoManager(Activity activity) {
        try {
            SlugLog.i(TAG, "init VideoManager margin:" + margin);
            ctx = activity;
            viewGroup = (RelativeLayout) ctx.getWindow().getDecorView().findViewById(SlugMiniProgramActivity.CONTAINER_ID);
            margin = SlugConfig.getInstance().isLayoutFullScreen ? 0 : SlugNotchScreen.getNotchHeight(activity);
            decorView = (ViewGroup) ctx.getWindow().getDecorView();
            scale = ctx.getResources().getDisplayMetrics().density;
            // Registered last, after ctx is set, because the receiver matches broadcasts against
            // ctx.
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            // The action must match the one checked again in LocalReceiver.onReceive.
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Builds a new instance on every call, so each call also registers another receiver.
     */
    public static VideoManager getVideoManager(Activity activity) {
        return new VideoManager(activity);
    }

    /**
     * Entering full screen saves the orientation, forces sensor landscape and stretches the view
     * to MATCH_PARENT; leaving restores the saved orientation and the params from the last resize.
     */
    private void onSwitchModeCallback(boolean fullScreen) {
        try {
            SlugLog.i(TAG, "start onSwitchMode：" + fullScreen);
            curfullScreen = fullScreen;
            if (fullScreen) {
                // Saved before the change so that the exit branch can restore it.
                requestedOrientation = ctx.getRequestedOrientation();
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (fullLayoutParams == null) {
                    fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                nativeVideoView.setLayoutParams(fullLayoutParams);
            } else {
                ctx.setRequestedOrientation(requestedOrientation);
                nativeVideoView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Detaches the view but does not release the player, unlike finish; removal happens only while
     * the view is still a child of decorView.
     */
    private void onViewFinishCallback() {
        try {
            SlugLog.i(TAG, "start onViewFinish");
            if (nativeVideoView != null) {
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Releases the player before detaching the view; the receiver calls this for both back press
     * and destroy.
     */
    public void finish() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.release();
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public boolean isSupport() {
        return true;
    }

    /**
     * Only orientation 0 counts as portrait and every other value as landscape. In portrait the
     * title is shown if play started in full screen, and nothing else happens. In landscape the
     * title is hidden on a full-screen start, the activity is freed to sensor orientation, the
     * inline params are reapplied unless the start was full screen, and the value is passed on to
     * the view.
     */
    public void orienChanged(int orientation) {
        try {
            if (nativeVideoView == null) return;
            SlugLog.i(TAG, "start orienChanged：" + orientation);
            boolean isPortrait = (orientation == 0);
            if (initFullScreen) nativeVideoView.setTitleVisible(isPortrait);
            if (isPortrait) {
                return;
            }
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            SlugLog.i(TAG, "orienChanged: " + ctx.getRequestedOrientation());
            if (!initFullScreen)
                nativeVideoView.setLayoutParams(layoutParams);
            nativeVideoView.orienChanged(orientation);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * On the first call the layout comes from resize, and a full-screen start forces landscape
     * before the view is built. Later calls only reload the existing view with the new vid and
     * definition, and do not reapply position or size.
     */
    public boolean play(String vid, String videoDefine, int x, int y, int width, int height, boolean fullScreen) {
        try {
            SlugLog.i(TAG, "start play");
            // Must be set before resize, which reads it to choose MATCH_PARENT.
            initFullScreen = fullScreen;
            if (nativeVideoView == null) {
                boolean res = resize(x, y, width, height);
                if (!res) {
                    SlugLog.e(TAG, "resize false");
                    return false;
                }
                if (initFullScreen) {
                    requestedOrientation = ctx.getRequestedOrientation();
                    SlugLog.d("orienChanged3", requestedOrientation + "");
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // The activity is held through a weak reference, and the view's callbacks are
                // routed to the private handlers above.
                nativeVideoView = new VideoPlayerView(new WeakReference<>(ctx), vid,
                        videoDefine, initFullScreen, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean fullScreen) {
                        onSwitchModeCallback(fullScreen);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                // Added to the decor view rather than to the container, which is why resize adds
                // the container's screen position to the margins.
                decorView.addView(nativeVideoView, layoutParams);
            } else {
                nativeVideoView.reload(vid, videoDefine);
            }
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    public void reStart() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.start();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Converts inputs to pixels with the display density and offsets them by the container's
     * screen position plus the notch margin. Example in portrait: scale 3, x 10, y 20, container
     * at (0, 100), margin 80 gives leftMargin 30 and topMargin 60 + 100 + 80 = 240; width 200
     * becomes 600 px. Returns false only when an exception is caught.
     */
    public boolean resize(int x, int y, int width, int height) {
        try {
            int[] location = new int[2];
            viewGroup.getLocationOnScreen(location);
            int endx = location[0];
            int endy = location[1];
            SlugLog.i(TAG, "start resize,left:" + x + ";top:" + y + ";width:" + width + ";height:" + height + "x:" + endx + ";y:" + endy);
            int width1 = initFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width * scale);
            int height1 = initFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (height * scale);
            layoutParams = new FrameLayout.LayoutParams(width1, height1);
            // In full screen the view fills its parent, so no margins are needed.
            if (initFullScreen) return true;
            // In landscape the notch lies along the side, so the margin moves from the top offset
            // to the left offset.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = (int) (x * scale) + endx + margin;
                layoutParams.topMargin = (int) (y * scale) + endy;
            } else {
                layoutParams.leftMargin = (int) (x * scale) + endx;
                layoutParams.topMargin = (int) (y * scale) + endy + margin;
            }
            // Without a view the params are only stored, for play to use in addView.
            if (nativeVideoView == null) {
                return true;
            }
            // In full screen the params are kept for onSwitchModeCallback to restore when full
            // screen ends.
            if (curfullScreen) {
                return true;
            }
            nativeVideoView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
        return true;
    }

    public void stop() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Acts only when the curActivityName extra equals ctx.toString(), so activities sharing the
     * action do not control each other's video. A missing extra throws, and the exception is
     * logged.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                if (intent.getAction().equals("broadcast.local.action")) {
                    String actName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + ctx.toString() + ";intent activity:" + actName);
                    if (actName.equals(ctx.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);
                        switch (lifecycle) {
                            case "onRestart":
                                if (null != videoManager) {
                                    videoManager.reStart();
                                }
                                break;
                            case "onStop":
                                if (null != videoManager) {
                                    videoManager.stop();
                                }
                                break;
                            // Back press finishes the video but keeps the receiver, so later
                            // events for this activity are still handled.
                            case "onBackPressed":
                                if (null != videoManager) {
                                    videoManager.finish();
                                }
                                break;
                            case "onDestroy":
                                if (null != videoManager) {
                                    videoManager.finish();
                                }
                                // Only onDestroy unregisters, which ends this instance's lifecycle
                                // handling.
                                localBroadcastManager.unregisterReceiver(localReceiver);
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

}
