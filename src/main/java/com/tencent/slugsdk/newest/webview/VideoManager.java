/*
 * Overlays one native VideoPlayerView on the activity's decor view at a position given in
 * density-independent units, and switches it between embedded and full-screen layouts while saving
 * and restoring the activity's requested orientation. play builds the layout through resize, then
 * creates the view on the first call or reloads it on later calls. The player's callbacks change
 * the layout and orientation, or detach the view. A local broadcast receiver registered at
 * construction turns lifecycle events for the matching activity into pause, resume and teardown.
 * All methods share nativeVideoView, layoutParams, requestedOrientation and the two full-screen
 * flags.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;

import java.lang.ref.WeakReference;

public class VideoManager {

    private static final String TAG = "VideoManager";
    private VideoPlayerView nativeVideoView = null;
    private Activity ctx;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    /**
     * Set on every play call; when true, resize uses MATCH_PARENT without margins, and
     * orienChanged toggles the title instead of reapplying the embedded layout.
     */
    private boolean initFullScreen;
    /**
     * Current mode as reported by the player; finish uses it to leave full screen first, and
     * resize stores new params without applying them while it is true.
     */
    private boolean curfullScreen;
    /**
     * Extra pixel offset added to leftMargin in landscape and to topMargin in portrait; forced to
     * 0 when the config asks for a full-screen layout.
     */
    private int margin;
    private ViewGroup decorView;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout.LayoutParams fullLayoutParams;
    /**
     * Display density, used to turn dp arguments into pixels.
     */
    private float scale;
    /**
     * Orientation saved just before landscape is forced, either in play or when entering full
     * screen, and restored when full screen is left.
     */
    private int requestedOrientation;

    /**
     * Exceptions are logged and swallowed, so a failure here can leave decorView, scale or the
     * receiver unset.
     */
    public VideoManager(Activity context, int margin) {
        try {
            SlugLog.i(TAG, "init VideoManager margin:"+margin);
            this.ctx = context;
            if (SlugConfig.getInstance().isLayoutFullScreen) {
                this.margin = 0;
            } else {
                this.margin = margin;
            }
            // The player is added directly to the window's decor view, so it sits above the
            // activity's content.
            decorView = (ViewGroup) context.getWindow().getDecorView();
            scale = context.getResources().getDisplayMetrics().density;
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG,"start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.local.action");
            // Only intents sent through LocalBroadcastManager with this exact action reach the
            // receiver.
            localBroadcastManager.registerReceiver(localReceiver, filter);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG,"start LocalReceiver onReceive");
                if (intent.getAction().equals("broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG,"LocalReceiver curactivity:"+ctx.toString()+";intent activity:"+curActivityName);
                    // The sender must put the same toString() value as this manager's activity in
                    // the extra, so events meant for other activities are ignored.
                    if (curActivityName.equals(ctx.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG,"LocalReceiver lifecycle:"+lifecycle);
                        // Unknown lifecycle values do nothing; onDestroy also unregisters the
                        // receiver, while onBackPressed releases the player but keeps listening.
                        switch (lifecycle) {
                            case "onStop":
                                stop();
                                break;
                            case "onRestart":
                                reStart();
                                break;
                            case "onDestroy":
                                finish();
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                            case "onBackPressed":
                                finish();
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }
        }
    }

    /**
     * Each call builds a new manager, and each manager registers its own receiver.
     */
    public static VideoManager getVideoManager(Activity context, int margin) {
        return new VideoManager(context, margin);
    }

    /**
     * Entering full screen saves the current orientation, forces sensor landscape and applies
     * match-parent params, which are created once and reused. Leaving full screen restores the
     * saved orientation and the latest embedded params from resize.
     */
    private void onSwitchModeCallback(boolean curfullScreen) {
        try {
            SlugLog.i(TAG,"start onSwitchMode："+curfullScreen);
            this.curfullScreen = curfullScreen;
            if (curfullScreen) {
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
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Detaches the view if it is still a child of decorView and drops the reference, without
     * calling release or restoring orientation.
     */
    private void onViewFinishCallback() {
        try {
            SlugLog.i(TAG,"start onViewFinish");
            if (nativeVideoView != null) {
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public boolean isSupport() {
        return true;
    }

    /**
     * Orientation and layout are restored while the view still exists, then the view is released,
     * detached and cleared; the null check makes repeated calls do nothing.
     */
    public void finish() {
        try {
            if (nativeVideoView != null) {
                // A player closed in full screen first gives the screen its orientation back.
                if (curfullScreen) {
                    onSwitchModeCallback(false);
                }
                nativeVideoView.release();
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * A code of 0 only updates title visibility (and only for players started full screen), then
     * returns. Any other code unlocks rotation to SENSOR, reapplies embedded params unless the
     * player started full screen, and forwards the code. Example: code 1 with initFullScreen false
     * leaves the title alone, sets SENSOR, applies layoutParams and calls orienChanged(1) on the
     * view.
     */
    public void orienChanged(int code) {
        try {
            if (nativeVideoView == null) {
                return;
            }
            SlugLog.i(TAG,"start orienChanged："+code);
            boolean titleVisible = code == 0;
            if (initFullScreen) {
                nativeVideoView.setTitleVisible(titleVisible);
            }
            if (titleVisible) {
                return;
            }
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            SlugLog.i(TAG,"orienChanged: "+ctx.getRequestedOrientation());
            if (!initFullScreen) {
                nativeVideoView.setLayoutParams(layoutParams);
            }
            nativeVideoView.orienChanged(code);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Returns false if resize fails or anything throws. A reload keeps the existing view and
     * position, but initFullScreen is still overwritten and affects later resize and orienChanged
     * calls.
     */
    public boolean play(String url, String title, int left, int top, int width, int height, boolean fullScreen) {
        try {
            SlugLog.i(TAG,"start play");
            initFullScreen = fullScreen;
            if (nativeVideoView == null) {
                if (!resize(left, top, width, height)){
                    SlugLog.e(TAG,"resize false");
                    return false;
                }
                // Saved first so that finish, or leaving full screen, can put the original
                // orientation back.
                if (initFullScreen) {
                    requestedOrientation = ctx.getRequestedOrientation();
                    SlugLog.d("orienChanged3", requestedOrientation + "");
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // The view holds the activity only weakly, and its callbacks route back to the
                // private handlers above.
                nativeVideoView = new VideoPlayerView(new WeakReference<Activity>(ctx), url, title, initFullScreen, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean isFullScreenMode) {
                        onSwitchModeCallback(isFullScreenMode);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                // layoutParams was just built by resize.
                decorView.addView(nativeVideoView, layoutParams);
            } else {
                nativeVideoView.reload(url, title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
            return false;
        }
        return true;
    }

    /**
     * Resumes playback after a stop; does nothing when no view exists.
     */
    public void reStart() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.start();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

    }

    /**
     * Multiplies dp by density and truncates to pixels. Example: scale 3, left 10, top 20, width
     * 200, height 112, margin 30 in portrait gives 600x336, leftMargin 30, topMargin 90; in
     * landscape it gives leftMargin 60, topMargin 60.
     */
    public boolean resize(int left, int top, int width, int height) {
        try {
            SlugLog.i(TAG,"start resize,left:"+left+";top:"+top+";width:"+width+";height:"+height);
            int videoWidth = !initFullScreen ? (int) (width*scale) : ViewGroup.LayoutParams.MATCH_PARENT;
            int videoHeight = !initFullScreen ? (int) (height*scale) : ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            // In full screen the params are stored without margins and not pushed to an existing
            // view.
            if (initFullScreen) {
                return true;
            }
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = (int) (left*scale) + margin;
                layoutParams.topMargin = (int) (top*scale);
            } else {
                layoutParams.leftMargin = (int) (left*scale);
                layoutParams.topMargin = (int) (top*scale) + margin;
            }
            // A view not created yet picks up these params when play adds it.
            if (nativeVideoView == null) {
                return true;
            }
            // While in full screen the new params are only kept, and onSwitchModeCallback(false)
            // applies them when the player returns.
            if (curfullScreen) {
                return true;
            }
            nativeVideoView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
            return false;
        }
        return true;
    }

    /**
     * Pauses without releasing, so reStart can resume the same view.
     */
    public void stop() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }
}
