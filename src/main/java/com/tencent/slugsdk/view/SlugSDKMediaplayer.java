/*
 * Embeds a video player in a host screen: a black wrapper layout holds a TextureView that renders
 * a MediaPlayer, with a title bar, replay button, tip text, loading spinner and a bottom
 * controller (play/pause, seek bar, time labels, full-screen toggle) laid over it. The constructor
 * builds these views, creates the player and hooks a surface-texture listener. Once a surface
 * exists and a URL is known, the player is prepared asynchronously; the URL comes straight from
 * setSrc or is resolved from a video id by setVid on a background thread. Player listeners forward
 * to the callBack object, which starts playback or shows tips and starts a one-second handler loop
 * that updates the seek bar and time text. Full screen moves the wrapper between this view and the
 * window's decor view, and a local broadcast receiver maps host activity lifecycle events onto
 * start, pause and release.
 */
package com.tencent.slugsdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SlugSDKMediaplayer extends RelativeLayout implements HippyViewBase {
    private final String TAG = "SlugSDKMediaplayer";
    private TextView totalTimeView;
    private TextView currentPlayTimeView;
    private TextView definitionView;
    private ImageView fullScreenBtn;
    private ImageView startPauseBtnView;
    /**
     * Natural video size from the player's size callback. It stays zero until that callback runs,
     * and setPlayerTextureViewLayout does nothing while either value is zero.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * The texture view's own params object; setPlayerTextureViewLayout later edits the same params
     * through getLayoutParams.
     */
    private RelativeLayout.LayoutParams playerTextureViewParams;
    /**
     * True while videoWrapView sits in the decor view rather than in this layout. The full-screen
     * button handler flips it only after moving the view, and setPlayerTextureViewLayout reads it
     * to choose the sizing rule.
     */
    private boolean isFullScreen;
    private TextureView playerTextureView;
    /**
     * Created in onSurfaceTextureAvailable from the texture and released in
     * onSurfaceTextureDestroyed.
     */
    private Surface playerSurface;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view;
     * every UI change from player callbacks and from the network thread goes through it.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Params used to put videoWrapView back into this layout when full screen ends.
     */
    private RelativeLayout.LayoutParams requestedLayoutParams;
    private ViewGroup rootView;
    private Activity activity;
    /**
     * Written by setVid on the caller's thread and read on each request thread, so a response can
     * tell whether a newer setVid has replaced it.
     */
    private volatile String vid;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private String videoUrl;
    /**
     * Reference to this view that the callbacks and the receiver call through. The onBackPressed
     * branch sets it to null, after which later lifecycle events no longer reach the player.
     */
    private SlugSDKMediaplayer sVideo;
    private RelativeLayout videoWrapView;
    private ImageView replayBtnView;
    /**
     * Orientation restored when full screen ends; it is saved again each time full screen is
     * entered.
     */
    private int requestedOrientation;
    /**
     * Completed passes of the current clip, counted in the completion listener; getTotalPlayedTime
     * uses it and switchVid clears it.
     */
    private int playedTimes = 0;
    /**
     * When true, each completion seeks to zero and plays again through reset().
     */
    private boolean runLoop = true;
    private TextView playerTipsTextView;
    private boolean autoPlay = true;
    /**
     * Lets only the first size-change callback resize the texture view.
     */
    private boolean hasSetPlayerSize = false;
    private ProgressBar loadingView;
    private LinearLayout playerControllerView = null;
    private LinearLayout playerTitleView = null;
    private TextView playerTitleTextView;
    private String title;
    private SeekBar progressBarView = null;
    /**
     * Last position the user dragged the seek bar to, in milliseconds.
     */
    private int currentProgressPosition = 0;
    private final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    private final int ONE_SECOND = 1000;
    /**
     * Set by the error handler. While it is set, the replay button reloads the source instead of
     * toggling play.
     */
    private boolean isPlayedFailed = false;
    /**
     * The self-rescheduling progress loop; while it is non-null, one instance is queued on the
     * handler.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Pending task that hides the controller and title; replaced on every tap so only one is
     * queued.
     */
    private Runnable hideUiRunnable = null;
    /**
     * Whether the user wants playback running. The onRestart event resumes only when this is true;
     * onStop pauses without changing it.
     */
    private boolean frontIsPlaying = true;
    /**
     * Static, so one tap on replay over a non-Wi-Fi network lets every player instance in the
     * process autoplay from then on.
     */
    private static boolean allowAutoPlayInNoWifi = false;

    private NativeGestureDispatcher mGestureDispatcher;

    /**
     * The one callback object that all MediaPlayer listeners below forward to.
     */
    MediaPlayerCallBack callBack = new MediaPlayerCallBack() {
        public void onCompleted(MediaPlayer player) {
            try {
                SlugLog.i(TAG, "start onCompleted");
                // With runLoop on, the clip restarts from zero. Otherwise playback stays stopped
                // at the end, and the progress loop keeps reporting the final position.
                if (runLoop) {
                    sVideo.reset();
                } else {
                    SlugLog.i(TAG, "runLoop is false");
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        public void onErrorFn(MediaPlayer player, int what, int extra) {
            try {
                SlugLog.i(TAG, "start onErrorFn");
                // The code treats this error code as a player method called in the wrong state. It
                // only logs it, so no failure tip or replay button appears and isPlayedFailed
                // stays false.
                if (what == -38) {
                    SlugLog.e(TAG, "You need to call mediaPlayer's method in " +
                            "the onPrepared method ");
                    return;
                }
                // Failure UI: spinner hidden, retry tip and replay button shown, and the flag set
                // so the next replay tap calls reloadVideo.
                handler.post(new Runnable() {
                    public void run() {
                        loadingView.setVisibility(INVISIBLE);
                        playerTipsTextView.setText("播放失败，请重试");
                        playerTipsTextView.setVisibility(VISIBLE);
                        replayBtnView.setVisibility(VISIBLE);
                        isPlayedFailed = true;
                    }
                });
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        public void onInfoChange(MediaPlayer player, int what, int extra) {
            SlugLog.i(TAG, "onInfoChange");
        }

        public void onPrepared(final MediaPlayer player, boolean firstFlag, boolean secondFlag) {
            try {
                SlugLog.i(TAG, "start onPrepared callBack");
                // 打开自动播放且属于WIFI环境或者非wifi环境下开启自动播放两种情况下
                if (autoPlay && (isWifi(context) || !isWifi(context) && allowAutoPlayInNoWifi)) {
                    sVideo.start();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            replayBtnView.setVisibility(VISIBLE);
                            playerTipsTextView.setVisibility(VISIBLE);
                            playerTipsTextView.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                        }
                    });

                }
                // Duration is in milliseconds and becomes the seek bar maximum. Example: 125000 ms
                // gives max 125000 and total text "02:05". Minutes are not wrapped at 60, so
                // 3725000 ms shows "62:05".
                handler.post(new Runnable() {
                    public void run() {
                        long durationMs = player.getDuration();
                        progressBarView.setMax((int) durationMs);
                        currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                        totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, durationMs/1000/60, durationMs/1000%60));
                        loadingView.setVisibility(INVISIBLE);
                    }
                });
                // The progress loop starts even when autoplay was refused; it then keeps showing
                // the paused position.
                startPlayTimeHandler();
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    };

    /**
     * The init order matters. initTextureView must run before initMediaPlayer and
     * initSurfaceTextureListener, which use playerTextureView. Overlays are added after the
     * texture view, so they draw above it. Each step catches its own exceptions, so a failing step
     * leaves its fields null for the steps after it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SlugSDKMediaplayer(Context context, Activity activity) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            // The decor view is the parent that videoWrapView moves into for full screen.
            this.rootView = (ViewGroup) activity.getWindow().getDecorView();
            this.sVideo = this;
            this.handler = new Handler();
            // Saved so that leaving full screen can restore the activity's orientation.
            this.requestedOrientation = activity.getRequestedOrientation();
            this.videoWrapView = new RelativeLayout(context);
            this.videoWrapView.setBackgroundColor(Color.parseColor("#000000"));
            this.requestedLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // All player UI lives inside videoWrapView, so full screen can move the whole player
            // by reparenting this one view.
            addView(this.videoWrapView, this.requestedLayoutParams);
            initTextureView();
            initMediaTitleView();
            initMediaReplayView();
            initMediaController();
            initMediaPlayer();
            initSurfaceTextureListener();
            attachBroadCastReceiver();
            // Schedules the first auto-hide, so the controller shows for five seconds after
            // creation.
            delayHidePlayerUi();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Registers with the local broadcast manager for the one action the receiver checks. It is
     * unregistered only in the receiver's onDestroy branch.
     */
    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
            this.localReceiver = new LocalReceiver();
            IntentFilter localIntentFilter = new IntentFilter("broadcast.local.action");
            this.localBroadcastManager.registerReceiver(this.localReceiver, localIntentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels any pending hide and posts a new one 5000 ms ahead, so each tap on the overlay
     * restarts the five-second count. INVISIBLE keeps the views' layout space.
     */
    private void delayHidePlayerUi() {
        try {
            SlugLog.i(TAG, "start delayHideUi");
            if (hideUiRunnable != null) {
                handler.removeCallbacks(hideUiRunnable);
                hideUiRunnable = null;
            }
            hideUiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (playerControllerView != null) {
                            playerControllerView.setVisibility(INVISIBLE);
                        }
                        if (playerTitleView != null) {
                            playerTitleView.setVisibility(INVISIBLE);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            handler.postDelayed(hideUiRunnable, 5000);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Re-measures this view with EXACTLY specs at its current width and height, then lays it out
     * at its current bounds. Children such as the resized texture view take their new params at
     * once instead of waiting for the parent's next pass.
     */
    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG, "start forceViewMeasure");
            // sVideo is null only after the receiver handled onBackPressed; measuring then stops.
            if (sVideo == null) {
                SlugLog.i(TAG, "start MeasureSpec slugSDKVideo is null");
                return;
            }
            int svideoWidth = this.getWidth();
            int svideoHeight = this.getHeight();

            this.measure(measureSpec(svideoWidth), measureSpec(svideoHeight));

            this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inflates the controller layout and finds its children by names resolved through SlugUtil,
     * then adds it to videoWrapView along the bottom.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMediaController() {
        try {
            SlugLog.i(TAG, "start initMediaController");
            try {
                playerControllerView = (LinearLayout) LayoutInflater.from(context).inflate(SlugUtil.getLayoutResource(context, "ingame_sdk_player_controller"), null);
                startPauseBtnView = playerControllerView.findViewById(SlugUtil.getLayoutView(context, "startPauseBtn"));
                // Starts with the pause icon because the player is expected to autoplay.
                startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_pause"));
                startPauseBtnView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        SlugLog.i(TAG, "videoview click:");
                        // Pausing shows the centre replay button, swaps in the play icon, stops
                        // the progress loop and records that the user paused. Resuming reverses
                        // each step.
                        if (mediaPlayer.isPlaying()) {
                            replayBtnView.setVisibility(VISIBLE);
                            mediaPlayer.pause();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_play"));
                            releasePlayTimeHandler();
                            frontIsPlaying = false;
                        } else {
                            replayBtnView.setVisibility(INVISIBLE);
                            mediaPlayer.start();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_pause"));
                            startPlayTimeHandler();
                            frontIsPlaying = true;
                        }
                    }
                });
                currentPlayTimeView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"currentPlayTime"));
                totalTimeView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"totalTime"));
                progressBarView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"progressBar"));
                progressBarView.setThumb(SlugUtil.getDrawableResource(context,"ingame_sdk_player_seekbar_thumb"));
                progressBarView.setThumbOffset(0);

                progressBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags update the label and currentProgressPosition; the progress
                        // loop's setProgress calls are ignored here. Example: a drag to 65432 ms
                        // gives 65 s and the text "01:05".
                        if (fromUser) {
                            currentProgressPosition = progress;
                            int seconds = progress/1000;
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, seconds/60, seconds%60));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeks to the bar's current value, so a touch that changes nothing stays
                        // where playback is.
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                });
                // Returning false leaves every touch to the seek bar's own handling.
                progressBarView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                // 隐藏清晰度控制按钮
                definitionView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"definition"));
                definitionView.setVisibility(GONE);

                fullScreenBtn = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"fullScreenBtn"));
                // isFullScreen is still false during construction, so the enter icon is the one
                // shown at first.
                if (isFullScreen) {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_exit_fullscreen"));
                } else {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_enter_fullscreen"));
                }
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            // Leaving full screen restores the saved orientation and moves
                            // videoWrapView back under this layout with its original params. The
                            // title bar is hidden because it shows only in full screen.
                            if (isFullScreen) {
                                activity.setRequestedOrientation(requestedOrientation);
                                rootView.removeView(videoWrapView);
                                addView(videoWrapView, requestedLayoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_enter_fullscreen"));
                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(INVISIBLE);
                                }
                            } else {
                                // The current orientation is saved just before it is changed, so
                                // leaving full screen returns to whatever the activity had at that
                                // moment.
                                requestedOrientation = activity.getRequestedOrientation();
                                activity.setRequestedOrientation(6);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                                // A view must leave its current parent before another parent can
                                // add it; the removal comes first in both branches for that
                                // reason.
                                removeView(videoWrapView);
                                rootView.addView(videoWrapView, layoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_exit_fullscreen"));
                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(VISIBLE);
                                }
                            }
                            // Flipped after the move so that setPlayerTextureViewLayout sizes the
                            // texture view for the new mode.
                            isFullScreen = !isFullScreen;
                            setPlayerTextureViewLayout();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Controller params: anchored by rule 12 with a 30-pixel bottom margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(12);
                layoutParams.bottomMargin = 30;


                videoWrapView.addView(playerControllerView, layoutParams);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Creates the player and wires its completion, prepared, error, size and info listeners to
     * callBack. It must run after initTextureView because it sets a listener on playerTextureView.
     */
    private void initMediaPlayer() {
        try {
            SlugLog.i(TAG, "start initMediaPlayer");
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    try {
                        SlugLog.i(TAG, "mediaPlayer onCompletion");
                        // Counted before the callback, so a looped restart already includes the
                        // finished pass in getTotalPlayedTime.
                        playedTimes += 1;
                        if (callBack != null) {
                            callBack.onCompleted(player);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    try {
                        SlugLog.i(TAG, "start onPrepared");
                        if (player != null) {
                            if (callBack != null) {
                                callBack.onPrepared(player, true, true);
                            }
                            SlugLog.i(TAG, "onPrepared videoUrl is :" + videoUrl);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int what, int extra) {
                    SlugLog.i(TAG, "mediaPlayer onError, what:" + what + ";extra:" + extra);
                    if (callBack != null) {
                        callBack.onErrorFn(player, what, extra);
                    }
                    // Returning true marks the error as handled, so the player does not also call
                    // the completion listener for it.
                    return true;
                }
            });
            this.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                    try {
                        SlugLog.i(TAG, "onVideoSizeChanged: width:+" + width + ";height:" + height);
                        videoWidth = width;
                        videoHeight = height;

                        // Later size changes still update videoWidth and videoHeight. Full-screen
                        // toggles then use those values, but no resize is posted from here.
                        if (!hasSetPlayerSize) {
                            hasSetPlayerSize = true;

                            handler.post(new Runnable() {
                                public void run() {
                                    setPlayerTextureViewLayout();
                                }
                            });
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    if (callBack != null) {
                        callBack.onInfoChange(player, what, extra);
                    }
                    // Returning false reports the info event as not handled.
                    return false;
                }
            });
            // Only logs; taps are caught by the overlay layout above the texture view.
            this.playerTextureView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        SlugLog.i(TAG, "start onClick");
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Builds the centred 80 dp replay button, the tip text below it and the loading spinner. The
     * spinner stays visible until onPrepared hides it. The replay button needs a generated id so
     * the tip text can be placed below it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMediaReplayView() {
        try {
            SlugLog.i(TAG, "start initMediaReplayView");
            this.replayBtnView = new ImageView(context);
            this.replayBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_replay"));
            this.replayBtnView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        replayBtnView.setVisibility(INVISIBLE);
                        playerTipsTextView.setVisibility(INVISIBLE);
                        // After a failure, replay reloads the source. Otherwise it reuses the
                        // play/pause handler, which also swaps the icon, restarts the progress
                        // loop and sets frontIsPlaying.
                        if (isPlayedFailed) {
                            isPlayedFailed = false;
                            reloadVideo();
                        } else {
                            startPauseBtnView.performClick();
                            // 非WIFI环境下允许播放当前会话内都生效
                            if (!isWifi(context)) {
                                allowAutoPlayInNoWifi = true;
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            layoutParams.addRule(13);
            replayBtnView.setVisibility(INVISIBLE);
            // generateViewId requires API 17, which the method's RequiresApi annotation reflects.
            replayBtnView.setId(generateViewId());
            videoWrapView.addView(replayBtnView, layoutParams);
            playerTipsTextView = new TextView(context);
            playerTipsTextView.setTextColor(Color.rgb(230, 231, 232));
            playerTipsTextView.setVisibility(INVISIBLE);
            playerTipsTextView.setText("");
            playerTipsTextView.setTextSize(SlugUtil.dp2sp(context, 8));
            playerTipsTextView.setGravity(Gravity.CENTER);
            // 字体加粗
            playerTipsTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(13);
            layoutParams.addRule(RelativeLayout.BELOW, replayBtnView.getId());
            layoutParams.topMargin = SlugUtil.dp2px(context, 12);

            videoWrapView.addView(playerTipsTextView, layoutParams);

            SlugLog.i(TAG, "allowAutoPlayInNoWifi:" + allowAutoPlayInNoWifi);

            // A new ProgressBar is visible by default, so a spinner shows from creation until
            // preparation finishes.
            loadingView = new ProgressBar(context);
            loadingView.setIndeterminateDrawable(SlugUtil.getDrawableResource(context,"ingame_sdk_loading_animation"));
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(13);
            videoWrapView.addView(loadingView, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inflates the title bar. Its back button leaves full screen through the full-screen button,
     * so orientation and reparenting follow the same path. It starts hidden because construction
     * is never in full screen.
     */
    private void initMediaTitleView() {
        try {
            SlugLog.i(TAG, "start initMediaTitleView");
            playerTitleView = (LinearLayout) LayoutInflater.from(context).inflate(SlugUtil.getLayoutResource(context, "ingame_sdk_player_title"), null);
            playerTitleTextView = playerTitleView.findViewById(SlugUtil.getLayoutView(context, "videoTitle"));
            View backBtn = playerTitleView.findViewById(SlugUtil.getLayoutView(context, "backBtn"));
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Outside full screen the back button does nothing.
                        if(isFullScreen) {
                            fullScreenBtn.performClick();
                        }
                    }catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(10);
            layoutParams.topMargin = 32;
            if (!isFullScreen) {
                playerTitleView.setVisibility(INVISIBLE);
            }
            videoWrapView.addView(playerTitleView, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Playback needs both a surface and a URL. When the texture becomes available, the player gets
     * a new Surface and, if a URL is already stored, prepares it. Otherwise setSrc or the setVid
     * response prepares the player later.
     */
    private void initSurfaceTextureListener() {
        try {
            SlugLog.i(TAG, "start initSurfaceTextureListener");
            this.playerTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    try {
                        SlugLog.i(TAG, "start onSurfaceTextureAvailable");
                        playerSurface = new Surface(surfaceTexture);
                        mediaPlayer.setSurface(playerSurface);
                        // videoUrl is null until setSrc or a setVid response stores one.
                        if (videoUrl != null) {
                            mediaPlayer.setDataSource(videoUrl);
                            mediaPlayer.prepareAsync();
                            return;
                        }

                        SlugLog.i(TAG, "start onSurfaceTextureAvailable mediaPlayer " +
                                "is:" + mediaPlayer + "; videoUrl is :" + videoUrl);
                    } catch (Exception e) {
                        SlugLog.e(TAG, "onSurfaceTextureAvailable:" + e);
                    }
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // The player leaves the Surface made from the texture, which is released here;
                    // returning true has the TextureView release the SurfaceTexture itself. A new
                    // pair is made when the view is attached again.
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setSurface(null);
                        }
                        playerSurface.release();
                    } catch (Exception e) {
                        SlugLog.e(TAG, "onSurfaceTextureDestroyed:" + e);
                    }
                    return true;
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Adds the texture view centred in the wrapper, then a full-size empty layout on top of it to
     * take taps. A tap shows the controller, shows the title only in full screen, and restarts the
     * auto-hide timer.
     */
    private void initTextureView() {
        try {
            SlugLog.i(TAG, "start initTextureView");
            this.playerTextureView = new TextureView(this.context);
            this.playerTextureViewParams = new RelativeLayout.LayoutParams(-1, -1);
            this.playerTextureViewParams.addRule(13);
            this.videoWrapView.addView(this.playerTextureView, this.playerTextureViewParams);
            // 点击事件被textureView消费, 这里加一层view接受点击事件
            RelativeLayout textureOverView = new RelativeLayout(context);
            RelativeLayout.LayoutParams overViewParams = new RelativeLayout.LayoutParams(-1, -1);
            this.videoWrapView.addView(textureOverView, overViewParams);
            textureOverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "textureOverView onclick");
                    if (playerControllerView != null) {
                        playerControllerView.setVisibility(VISIBLE);
                    }

                    if (playerTitleView != null) {
                        if(isFullScreen) {
                            playerTitleView.setVisibility(VISIBLE);
                        }
                    }
                    // Re-arming here means the UI hides five seconds after the last tap, not the
                    // first.
                    delayHidePlayerUi();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns true only when SlugNetWork reports the exact type "WIFI". A null type or an
     * exception returns false, so an unknown network is treated as non-Wi-Fi and triggers the data
     * tip.
     */
    private boolean isWifi(Context context) {
        try {
            String networkType = SlugNetWork.getNetworkType(context);
            if ((networkType != null) && (networkType.equals("WIFI"))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    private int measureSpec(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * An argument of 0 returns at once. Any other value requests orientation 4 and then, if full
     * screen is active, leaves it through the button. That exit sets the saved
     * requestedOrientation, which replaces the 4 just requested.
     */
    private void orienChanged(int orientation) {
        try {
            SlugLog.i(TAG, "start orienChanged：" + orientation);
            boolean isPortrait;
            if (orientation == 0) {
                isPortrait = true;
            } else {
                isPortrait = false;
            }
            if (isPortrait) {
                return;
            }
            this.activity.setRequestedOrientation(4);
            if ((isFullScreen) && (fullScreenBtn != null)) {
                fullScreenBtn.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Removes the queued progress runnable and clears the field, so startPlayTimeHandler can start
     * one fresh loop.
     */
    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeRunnable != null) {
                this.handler.removeCallbacks(playTimeRunnable);
                playTimeRunnable = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Fits the video's aspect ratio. Inline, the video fills the view's width and falls back to
     * the view's height if it would be too tall. Example: a 1280x720 video in a 1080x500 view
     * gives height 720*1080/1280 = 607, which exceeds 500, so the size becomes 1280*500/720 = 888
     * by 500. Integer division truncates every result.
     */
    private void setPlayerTextureViewLayout() {
        try {
            SlugLog.i(TAG, "start setPlayerTextureViewLayout");
            if ((this.videoHeight > 0) && (this.videoWidth > 0)) {
                int rootViewWidth = this.rootView.getWidth();
                int rootViewHeight = this.rootView.getHeight();
                int svideoWidth = this.getWidth();
                int svideoHeight = this.getHeight();
                int realWidth, realHeight;

                if (!isFullScreen) {
                    realHeight = this.videoHeight * svideoWidth / this.videoWidth;
                    realWidth = svideoWidth;

                    if (realHeight > svideoHeight) {
                        realWidth = this.videoWidth * svideoHeight / this.videoHeight;
                        realHeight = svideoHeight;
                    }
                }else {
                    // 全屏时按横屏计算宽高
                    if (rootViewHeight > rootViewWidth) {
                        rootViewWidth = this.rootView.getHeight();
                        rootViewHeight = this.rootView.getWidth();
                    }
                    // Full screen fills the landscape height first and caps the width. Example: a
                    // 1080x2340 root swaps to 2340x1080, and a 1280x720 video gets 1920x1080,
                    // since 1920 does not exceed 2340.
                    realWidth = this.videoWidth * rootViewHeight / this.videoHeight;
                    realHeight = rootViewHeight;
                    if (realWidth > rootViewWidth) {
                        realWidth = rootViewWidth;
                        realHeight = this.videoHeight * rootViewWidth / this.videoWidth;
                    }
                }

                SlugLog.i(TAG, "setPlayerTextureViewLayout: rootViewWidth:+" + rootViewWidth + ";rootViewHeight:" + rootViewHeight);
                SlugLog.i(TAG, "setPlayerTextureViewLayout: realWidth:+" + realWidth + ";realHeight:" + realHeight);
                SlugLog.i(TAG, "setPlayerTextureViewLayout: width:" + this.videoWidth + ";height:" + this.videoHeight);
                SlugLog.i(TAG, "setPlayerTextureViewLayout:svideo:" + svideoWidth + ";height:" + svideoHeight);

                // Edits the texture view's current params in place and then forces an immediate
                // measure and layout so the new size shows without waiting for a layout pass.
                RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) this.playerTextureView.getLayoutParams();
                playerLayoutParams.width = realWidth;
                playerLayoutParams.height = realHeight;
                this.playerTextureView.setLayoutParams(playerLayoutParams);


                forceViewMeasure();

                return;
            }

            // Reached when no size callback has arrived yet, for example a full-screen toggle
            // before the video size is known.
            SlugLog.e(TAG, "setPlayerTextureViewLayout error videoWidth is 0");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels any running loop and queues a new one. The loop fires every 1000 ms and always
     * reposts itself, even when the player is null or the update throws, so it stops only through
     * releasePlayTimeHandler or destroy. Example: position 83500 ms gives "01:23".
     */
    private void startPlayTimeHandler() {
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            long position = mediaPlayer.getCurrentPosition();
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, position/1000/60, position/1000%60));
                            progressBarView.setProgress((int)position);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    handler.postDelayed(this, ONE_SECOND);
                }
            };

            handler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Stops and releases the player and nulls the field, so every public accessor afterwards takes
     * its null branch. Removing all handler callbacks also ends the progress loop and the pending
     * auto-hide.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns 0 when the player is gone or the call throws.
     */
    public int getCurrentPosition() {
        try {
            if (this.mediaPlayer != null) {
                return this.mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public int getDuration() {
        try {
            SlugLog.i(TAG, "start getDuration");
            if (this.mediaPlayer != null) {
                return this.mediaPlayer.getDuration();
            }
            SlugLog.i(TAG, "start getDuration mediaPlayer is null");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public NativeGestureDispatcher getGestureDispatcher() {
        return this.mGestureDispatcher;
    }

    /**
     * Play time summed over loops. Example: 2 completed passes of a 30000 ms clip at position
     * 12000 give 72000 ms. The arithmetic is in int.
     */
    public int getTotalPlayedTime() {
        try {
            SlugLog.i(TAG, "start getTotalPlayedTime");
            if (this.mediaPlayer != null) {
                int duration = this.mediaPlayer.getDuration();
                int position = this.mediaPlayer.getCurrentPosition();
                return this.playedTimes * duration + position;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public boolean isPlaying() {
        try {
            SlugLog.i(TAG, "start isPlaying");
            if (this.mediaPlayer != null) {
                return this.mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Combines the base view's handling with the gesture dispatcher's result, so the event counts
     * as handled if either one used it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (this.mGestureDispatcher != null) {
            handled |= this.mGestureDispatcher.handleTouchEvent(event);
        }
        return handled;
    }

    public void pause() {
        try {

            SlugLog.i(TAG, "start player pause");
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Used by the replay button after a failure. The spinner shows again until onPrepared hides
     * it, and onPrepared also decides whether playback starts.
     */
    public void reloadVideo() {
        try {
            SlugLog.i(TAG, "start reloadVideo");
            if (this.mediaPlayer != null) {
                loadingView.setVisibility(VISIBLE);
                // 播放出错后需先回到空闲状态才能重新设置数据源
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(this.videoUrl);
                this.mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Also posts forceViewMeasure to run after the current work on the main looper, so every
     * layout request is followed by a measure and layout at the view's current size.
     */
    @Override
    public void requestLayout() {
        try {
            SlugLog.i(TAG, "start requestLayout");
            post(new Runnable() {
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

    /**
     * Seeks to zero and plays again; it is the loop step run on completion.
     */
    public void reset() {
        try {
            SlugLog.i(TAG, "start player reset");
            if (this.mediaPlayer != null) {
                this.mediaPlayer.seekTo(0);
                this.mediaPlayer.start();
                return;
            }
            SlugLog.i(TAG, "start player reset mediaPlayer is null");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only the string "autoplay" changes anything, and it sets both flags to true. Any other value
     * leaves autoPlay and frontIsPlaying as they are.
     */
    public void setAutoplay(String autoplay) {
        try {
            SlugLog.i(TAG, "start setAutoplay");
            if ((autoplay != null) && (autoplay.equals("autoplay"))) {
                this.autoPlay = true;
                this.frontIsPlaying = true;
                return;
            }
            SlugLog.e(TAG, "setSrc mediaPlayer is null");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        this.mGestureDispatcher = gestureDispatcher;
    }

    /**
     * Only the string "runloop" sets runLoop to true; any other value leaves it as it is.
     */
    public void setRunloop(String runloop) {
        try {

            SlugLog.i(TAG, "start setRunloop");
            if ((runloop != null) && (runloop.equals("runloop"))) {
                this.runLoop = true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Stores the URL and prepares the player with it; preparation finishes in callBack.onPrepared.
     * A null URL or a missing player only logs.
     */
    public void setSrc(String videoUrl) {
        try {
            SlugLog.i(TAG, "start setSrc");

            if ((this.mediaPlayer != null) && (videoUrl != null)) {
                this.videoUrl = videoUrl;
                // A player that already has a source must go back to idle first.
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(videoUrl);
                this.mediaPlayer.prepareAsync();
                return;
            }

            SlugLog.e(TAG, "setSrc mediaPlayer is null");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Decodes the title through SlugUtil.unicodeToString and stores it. The title text view shows
     * it only after the next setVid response arrives.
     */
    public void setTitle(String title) {
        try {
            String decode = SlugUtil.unicodeToString(title);
            SlugLog.i(TAG, "start setTitle title:" + title + ";decode:" + decode);
            this.title = decode;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Records the id in the volatile field, builds the info request URL from it and runs the
     * request on a new thread. The success callback therefore runs off the main thread and must
     * post any UI work to the handler.
     */
    public void setVid(String videoID) {
        try {
            SlugLog.i(TAG, "start setVid");
            this.vid = videoID;
            final String fetchVidUrl = "https://h5vv.video.qq.com/getinfo?vids=" + videoID + "&platform=101001&charge=0&otype=json&defn=shd";
            new Thread(new Runnable() {
                public void run() {
                    SlugUtil.requestGet(fetchVidUrl, new SlugUtil.RequestCallback(){
                        @Override
                        public String getParameter()throws IOException, SlugException {
                            return null;
                        }
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void successCallback(InputStream inputStream) throws IOException, SlugException{
                            // Reads the whole UTF-8 body into one string, dropping line breaks,
                            // before any parsing.
                            String line;
                            InputStreamReader r = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            BufferedReader bufr = new BufferedReader(r);
                            StringBuilder builder = new StringBuilder();
                            /*
                             * 将流中的数据全部读出
                             */
                            while ((line = bufr.readLine()) != null) {
                                builder.append(line);
                            }
                            bufr.close();
                            r.close();

                            String result = builder.toString();
                            if (result == null) {
                                SlugLog.e(TAG, "setVid response data is null");
                                return;
                            }
                            // Drops 13 characters from the front and one from the end before
                            // parsing the rest as JSON.
                            result = result.substring(13, result.length() - 1);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SlugLog.i(TAG, "jsonData:" + jsonObject);
                            try {
                                // A nonzero "exem" value, or a missing one, ends processing
                                // without touching the player.
                                int isErrno = jsonObject.getInt("exem");
                                if (isErrno != 0) {
                                    SlugLog.e(TAG, "setVid failed response data exem is :" + jsonObject.getInt("exem"));
                                    return;
                                }
                            } catch (JSONException e) {
                                SlugLog.e(TAG, "setVid failed message :" + e);
                                return;
                            }

                            // A newer setVid has replaced this one; its own response sets the player.
                            if (!videoID.equals(vid)) {
                                return;
                            }
                            try {
                                // The stream URL is built from the first "vi" entry as ui[0].url +
                                // fn + "?vkey=" + fvkey. Example: "U/", "F.mp4" and "K" give
                                // "U/F.mp4?vkey=K".
                                JSONObject data = jsonObject.getJSONObject("vl");
                                String ul =  data.getJSONArray("vi").getJSONObject(0).getJSONObject("ul").getJSONArray("ui").getJSONObject(0).getString("url");
                                String fn = data.getJSONArray("vi").getJSONObject(0).getString("fn");
                                String key = data.getJSONArray("vi").getJSONObject(0).getString("fvkey");
                                videoUrl = ul + fn + "?vkey=" + key;
                                SlugLog.i(TAG, "videoUrl:" + videoUrl);

                                // The text view is set on the handler's thread, because this
                                // callback runs on the request thread.
                                if (playerTitleTextView != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            playerTitleTextView.setText(title);
                                        }
                                    });
                                }

                                // No reset is done here, so this path needs an idle player, which
                                // a fresh player and switchVid's reset provide.
                                if (mediaPlayer != null) {
                                    mediaPlayer.setDataSource(videoUrl);
                                    mediaPlayer.prepareAsync();
                                } else {
                                    SlugLog.e(TAG, "setSrc mediaPlayer is null");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SlugLog.i(TAG, "resultData:" + builder.toString());
                        }

                        @Override
                        public void failedCallback(String message) {
                            SlugLog.e(TAG, "setVid failed, message:" + message);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Starts playback; the onPrepared callback and the onRestart lifecycle event both come through
     * here.
     */
    public void start() {
        try {
            SlugLog.i(TAG, "start player start");
            if (this.mediaPlayer != null) {
                SlugLog.i(TAG, "mediaPlayer start play");
                this.mediaPlayer.start();
                return;
            }
            SlugLog.i(TAG, "mediaPlayer is null");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Shows the spinner and stops or resets the current clip. It puts the controls in their
     * playing state, zeroes the counters and labels, then resolves the new id. The reset comes
     * before setVid so the response finds an idle player. The title is stored as given, without
     * setTitle's decoding.
     */
    public void switchVid(String vid, String title) {
        try {
            SlugLog.i(TAG, "start switchVid");
            loadingView.setVisibility(VISIBLE);
            if (this.mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    // When the old clip was paused, the play icon and replay button are switched
                    // back, because the new clip is expected to autoplay.
                    startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_pause"));
                    replayBtnView.setVisibility(INVISIBLE);
                }
                mediaPlayer.reset();
                // The new clip counts its passes from none.
                this.playedTimes = 0;
                progressBarView.setMax(0);
                currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                this.frontIsPlaying = true;
                this.title = title;
                this.setVid(vid);
            } else {
                SlugLog.e(TAG, "switchVid mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Receives the player's events. The only caller of onPrepared passes true for both flags, and
     * the implementation in this class reads neither.
     */
    public interface MediaPlayerCallBack {
        void onCompleted(MediaPlayer player);

        void onErrorFn(MediaPlayer player, int what, int extra);

        void onInfoChange(MediaPlayer player, int what, int extra);

        void onPrepared(MediaPlayer player, boolean firstFlag, boolean secondFlag);
    }

    /**
     * Handles the local broadcast action, but only when the intent's curActivityName equals this
     * activity's toString(), so events from other activities are ignored. The lifecycle extra
     * selects the action and params carries the orientation value.
     */
    private class LocalReceiver extends BroadcastReceiver {
        private LocalReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                if (!intent.getAction().equals("broadcast.local.action")) {
                    return;
                }

                String curActivityName = intent.getStringExtra("curActivityName");
                SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                if (curActivityName.equals(activity.toString())) {
                    String lifecycle = intent.getStringExtra("lifecycle");
                    String params = intent.getStringExtra("params");
                    SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);

                    // A missing lifecycle extra makes this switch throw, and the outer catch only
                    // logs.
                    switch (lifecycle) {
                        case "onRestart": {
                            if ((sVideo != null) && frontIsPlaying) {
                                sVideo.start();
                            }

                            break;
                        }
                        // Pauses without touching frontIsPlaying, so a later onRestart resumes
                        // only playback the user had not paused.
                        case "onStop": {
                            if (sVideo != null && sVideo.isPlaying()) {
                                sVideo.pause();
                            }
                            break;
                        }
                        // Releases the player and clears sVideo. The receiver stays registered,
                        // but branches that go through sVideo skip this view from then on.
                        case "onBackPressed": {
                            if (sVideo != null) {
                                sVideo.destroy();
                                sVideo = null;
                            }
                            break;
                        }
                        // Releases the player and unregisters this receiver, so no later lifecycle
                        // events are delivered.
                        case "onDestroy": {
                            if (sVideo != null) {
                                sVideo.destroy();
                            }
                            localBroadcastManager.unregisterReceiver(localReceiver);
                            break;
                        }
                        // "1" and "0" go to orienChanged; any other value, or no value, changes
                        // nothing.
                        case "onOrientationChanged": {
                            if (params != null) {
                                if (params.equals("1")) {
                                    orienChanged(1);
                                    break;
                                } else if (params.equals("0")) {
                                    orienChanged(0);
                                    break;
                                }
                            }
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
