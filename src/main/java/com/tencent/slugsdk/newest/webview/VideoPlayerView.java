/*
 * Builds a black FrameLayout video overlay. It creates a player from SlugConfig settings and
 * stacks the player's view under a bottom controller, an optional top title bar, a right-side
 * definition panel, a centred replay button and a loading spinner. Player callbacks then drive all
 * of these. Construction either starts playback at once or, off Wi-Fi, waits behind a data-usage
 * prompt until the replay button is tapped. One Handler carries a one-second ticker for the clock
 * and seek bar, a five-second auto-hide for the controls, and the layout changes that player
 * callbacks post. The host calls pause()/start() around backgrounding, reload() for a new or
 * failed video, orienChanged() and release(), and hears back through VideoPlayerCallback.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.constants.VideoConstants;
import com.tencent.slugsdk.model.IPlayVideo;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.newest.webview.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoPlayerView extends FrameLayout {
    /**
     * Host hooks. onSwitchMode gets the new mode after each toggle in a view that opened
     * non-fullscreen, and from reload() when the mode snaps back to the opening one. onViewFinish
     * fires from release() after the view has been removed from the decor view.
     */
    public interface VideoPlayerCallback {
        void onViewFinish();
        void onSwitchMode(boolean fullscreen);
    }

    private class PositionParameter {
        public int leftMargin = 0;
        public int topMargin = 0;
        public int width = 0;
        public int height = 0;
    }


    private final static String TAG = "VideoPlayerView";

    private static final int ONE_SECOND = 1000;
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    /**
     * Static, so it is shared by every instance in the process. Once a user taps replay past the
     * non-Wi-Fi prompt, later views skip that prompt and start at once.
     */
    private static boolean allowAutoPlayInNoWifi;
    /**
     * Read only by initSupperPlayer. While it is false, each new view reads the config and builds
     * its own player.
     */
    private static boolean initedSupperPlayer = false;

    /**
     * Stays null when the config lacks a key or std value. addMediaPlayer and release() check for
     * null, and other calls rely on the surrounding catch blocks.
     */
    private IPlayVideo playVideo = null;
    private ImageView startPauseBtn = null; //开始/暂停按钮
    private SeekBar progressBar = null;   //进度条
    private TextView currentPlayTime = null; //当前时间
    private TextView totalTime = null; //总时间
    private TextView definition = null; //清晰度按钮
    /**
     * Created on the constructing thread, so everything posted here runs on that thread's looper.
     * It is shared by the play-time ticker, the auto-hide timer and the UI updates posted from
     * player callbacks. release() clears all three at once.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * Non-null only while the once-a-second ticker is scheduled. releasePlayTimeHandler nulls it
     * after cancelling.
     */
    private Runnable playTimeRunnable = null;
    private Runnable hideUiRunnable = null;
    private boolean isPlaying = false;
    private Activity context = null;
    private LinearLayout playerController = null;
    private LinearLayout playerTitle = null;
    private FrameLayout playerDefinition = null;
    private boolean fullscreen = false;
    /**
     * Read by start() to decide whether to resume after backgrounding, and by onPrepare to decide
     * whether to auto-start. pause() sets it false only when it is called while nothing is
     * playing.
     */
    private boolean isPlayingBeforePause = true; //暂停之前播放器是否是正在播放中
    private ImageView fullScreenBtn = null; //全屏按钮
    /**
     * Never changes after the constructor. When true, the back and fullscreen buttons close the
     * whole view through release() instead of toggling the mode.
     */
    private boolean isFullscreenBeforeSwitch = false; //初始化时，是否是全屏状态
    private ViewGroup decorView = null;
    private ProgressBar loading = null;//缓冲
    private VideoPlayerCallback callback;
    /**
     * Written only by user drags on the seek bar and read when the drag ends. Ticker updates never
     * touch it.
     */
    private int currentProgressPosition = 0; //当前播放的进度
    /**
     * -1 means no definition matched. reload() and release() reset it to that value.
     */
    private int selectedPosition = -1; //当前选中的清晰度位置
    private List<String> defnInfos = null; //清晰度列表
    private ListView definitionList = null; //清晰度列表
    private DefinitionItemAdapter definitionItemAdapter = null; //清晰度选择适配器
    /**
     * Set by pause() and cleared by start(). This makes repeated pause() calls no-ops until
     * start() runs, and start() without a prior pause() does nothing.
     */
    private boolean enterBackground = false; //app是否在后台运行
    private ImageView replayBtn = null; //重播按钮
    /**
     * Goes true only after initCustomMediaPlayer has added the player. Until then, replay and
     * reload() take the first-start path instead of toggling playback.
     */
    private boolean initedMediaPlayer = false; //播放器是否已初始化
    /**
     * Set on the first definition-list update so the panel is built only once from callbacks.
     * Later panels are rebuilt on demand by the definition button.
     */
    private boolean addedPlayerDefinition = false; //是否已经添加了清晰度选择控件
    private TextView playerTipsText = null; //提示文本
    private String currentVid = null; //当前播放视频的vid
    private String currentTitle = null;
    /**
     * Set by the error callback. It routes the next replay tap to reload() and tells reload() to
     * clear the failure text.
     */
    private boolean isPlayedFailed = false; //当前播放视频是否播放失败
    private boolean isPortraitFullscreen = false; //是否竖屏全屏

    // 点播
    private String appKey; // 点播app_key
    private int platform;
    private String stdFrom;
    /**
     * Sent as videoDefine with every play request: the first play, the replay after completion,
     * and reload.
     */
    private final String VIDEO_DEFINE = "shd"; //分辨率

    //初始化点播播放器，一次完成就好
    private void initSupperPlayer(Context context) {
        // When SlugConfig lacks the key or std value, it returns before creating a player, so
        // playVideo stays null. addMediaPlayer then does nothing except create the spinner.
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            if (!initedSupperPlayer) {
                appKey = SlugConfig.getInstance().getVideoKey();
                platform = SlugConfig.getInstance().getVideoPlatForm();
                stdFrom = SlugConfig.getInstance().getVideoStdForm();

                SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + platform);

                if (SlugUtil.strIsEmpty(appKey) || SlugUtil.strIsEmpty(stdFrom)) {
                    SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                    return;
                }

                playVideo = new PlayVideo();
                playVideo.setMode(1);
                playVideo.init(context, platform, stdFrom, appKey);
            } else {
                SlugLog.i(TAG, "SupperPlayer is inited");
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * The activity is read out of the weak reference here and held directly in context until
     * release() drops it. It sets up mode flags and the player. Then it either starts loading or
     * shows the data-usage prompt behind the replay button.
     */
    public VideoPlayerView(WeakReference<Activity> act, String vid, String title, boolean isFullscreen, VideoPlayerCallback callback) {
        super(act.get());
        try {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);

            this.context = act.get();
            currentVid = vid;
            currentTitle = title;
            this.callback = callback;
            setBackgroundColor(Color.BLACK);
            // Cached so release() can remove this view from the window's decor view.
            this.decorView = (ViewGroup) context.getWindow().getDecorView();
            fullscreen = isFullscreen;
            isFullscreenBeforeSwitch = isFullscreen;
            initSupperPlayer(context);

            replayBtn = new ImageView(context);
            replayBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_replay));
            // There are three replay paths. A failed play reloads the same vid. An existing player
            // toggles through the start/pause button, so icons and the ticker stay in sync.
            // Otherwise this is the user's consent on a metered network: the prompt is removed and
            // the player is built for the first time.
            replayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        replayBtn.setVisibility(INVISIBLE);

                        if (isPlayedFailed) { //播放失败，重播需要reload
                            reload(currentVid, currentTitle);
                        } else if (initedMediaPlayer) {
                            startPauseBtn.performClick();
                        } else {
                            allowAutoPlayInNoWifi = true;
                            playerTipsText.setVisibility(GONE);
                            removeView(playerTipsText);
                            initCustomMediaPlayer(currentVid, currentTitle);
                        }
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            });

            // An 80dp square centred over the video. It stays invisible until a pause, the end of
            // preparation, an error or the network prompt shows it.
            LayoutParams frameParams = new LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            frameParams.gravity = Gravity.CENTER;
            addView(replayBtn, frameParams);
            replayBtn.setVisibility(INVISIBLE);

            SlugLog.i(TAG, "replayBtn position, leftMargin:" + frameParams.leftMargin + ";topMargin:" + frameParams.topMargin + "width:" + frameParams.width + ";height:" + frameParams.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());

            playerTipsText = new TextView(context);
            playerTipsText.setTextColor(Color.rgb(230, 231, 232));

            // 非wifi网络，点击播放时提示
            if (!isWifi(context) && !allowAutoPlayInNoWifi) {
                replayBtn.setVisibility(VISIBLE);
                playerTipsText.setVisibility(VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                titleParams.gravity = Gravity.CENTER;
                titleParams.topMargin = SlugUtil.dp2px(context, 70);

                addView(playerTipsText, titleParams);
            } else {
                initCustomMediaPlayer(vid, title);
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Builds the definition panel the first time and refreshes it afterwards. It does nothing
     * until onNetInfoUpdate has stored a list. The adapter is given the same defnInfos list
     * object, so notifyDataSetChanged reflects the current contents.
     */
    private void addPlayerDefinition() {
        try {
            SlugLog.i(TAG, "start addPlayerDefinition");
            if (defnInfos == null) {
                return;
            }

            // The panel already exists, so only the adapter's data and highlighted row are
            // refreshed before showing it.
            if (playerDefinition != null && definitionList != null) {
                SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPosition);

                if (definitionItemAdapter != null) {
                    definitionItemAdapter.notifyDataSetChanged();
                    definitionItemAdapter.setSelectedItem(selectedPosition);
                }

                playerDefinition.setVisibility(VISIBLE);
            } else {
                SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());

                definitionItemAdapter = new DefinitionItemAdapter(context, selectedPosition, defnInfos);

                playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.slugsdk_video_player_definition, null);
                // Built hidden. The definition button or a refresh call shows it.
                playerDefinition.setVisibility(INVISIBLE);

                definitionList = playerDefinition.findViewById(R.id.slugsdkVideoDefinitionList);

                definitionList.setAdapter(definitionItemAdapter);

                // The width is fixed when the panel is built: 240dp in fullscreen, 160dp
                // otherwise. A later mode toggle does not resize an existing panel.
                FrameLayout.LayoutParams definitionParams = new FrameLayout.LayoutParams(
                        fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160),
                        LayoutParams.MATCH_PARENT);
                definitionParams.gravity = Gravity.RIGHT;

                addView(playerDefinition, definitionParams);
                definitionItemAdapter.setSelectedItem(selectedPosition);

                definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(@NonNull String definitionName) {
                        definition.setText(definitionName);
                    }
                });

                // A tap asks the player to switch to the named definition and updates the label
                // and highlight. It then hides the panel and marks the state as playing, so a
                // later backgrounding resumes.
                definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        try {
                            String defName = defnInfos.get(position);
                            SlugLog.i(TAG, "getDefName:" + defName + ";position:" + position);

                            playVideo.switchDefinition(defName);
                            definition.setText(defName);
                            selectedPosition = position;
                            definitionItemAdapter.setSelectedItem(selectedPosition);
                            playerDefinition.setVisibility(INVISIBLE);
                            isPlayingBeforePause = true; //点击清晰度后，会自动播放
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Inflates the title bar and pins it to the top. It is added on entering fullscreen and
     * removed when leaving it.
     */
    private void addPlayerTitle(String title) {
        try {
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.slugsdk_video_player_title, null);

            TextView titleTip = playerTitle.findViewById(R.id.slugsdkVideoTitle);
            titleTip.setText(title);

            View titleBack = playerTitle.findViewById(R.id.slugsdkVideoBackBtn);
            // In a view that opened fullscreen, back closes the whole view. Otherwise it leaves
            // fullscreen by clicking the fullscreen button, so the icon, title removal and
            // callback all happen in one place.
            titleBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isFullscreenBeforeSwitch) {
                            release();
                        } else {
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            });

            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.TOP;
            // Raw pixels, not dp, because LayoutParams margins are pixel values.
            titleParams.topMargin = 32;

            this.addView(playerTitle, titleParams);
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Builds a new controller bar, stores it in the field and starts its auto-hide countdown.
     * reload() calls this again after removing the old bar.
     */
    private void addPlayerUI(final String title, boolean isWifi) {
        try {
            FrameLayout.LayoutParams controllerParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            controllerParams.gravity = Gravity.BOTTOM;
            // Raw pixels, like the title's top margin.
            controllerParams.bottomMargin = 20;

            LinearLayout playerUi = getPlayerUi(isWifi, title);
            playerController = playerUi;
            addView(playerUi, controllerParams);

            delayHideUi();
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    // 5秒没有操作自动隐藏UI
    private void delayHideUi() {
        // Called whenever the controls are shown or created.
        try {
            // A pending timer is dropped so the five seconds start again from now.
            if (hideUiRunnable != null) {
                playTimeHandler.removeCallbacks(hideUiRunnable);
                hideUiRunnable = null;
            }
            // Always true after the block above, so each call schedules a new five-second hide.
            if (hideUiRunnable == null) {
                hideUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playerController != null) {
                                playerController.setVisibility(GONE);
                            }

                            if (playerTitle != null) {
                                playerTitle.setVisibility(GONE);
                            }
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }

                        // Cleared once run, so the next call starts a fresh timer instead of
                        // cancelling a spent one.
                        hideUiRunnable = null;
                    }
                };

                playTimeHandler.postDelayed(hideUiRunnable, ONE_SECOND * 5);
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Posted so the spinner is removed on the handler's thread even when the player reports from
     * elsewhere.
     */
    private void finishLoading() {
        try {
            SlugLog.i(TAG, "start finishLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeView(loading);
                }
            });
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Inflates the controller and wires its start/pause, seek bar, definition and fullscreen
     * controls. If wiring fails partway, the inner catch logs it and the partly wired layout is
     * still returned. Only a failed inflate returns null.
     */
    private LinearLayout getPlayerUi(boolean isWifi, final String title) {
        // This local shadows the field of the same name. Listeners below that say playerController
        // mean this layout, and the definition listener reaches the field through
        // VideoPlayerView.this.
        final LinearLayout playerController;

        try {
            SlugLog.i(TAG, "start getPlayerUi");
            playerController = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.slugsdk_video_player_controller, null);

            try {
                /**
                 * 开始播放/暂停
                 */
                startPauseBtn = playerController.findViewById(R.id.slugsdkVideoStartPauseBtn);
                startPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_pause));
                // The single toggle that pause(), start() and the replay button all go through.
                // Pausing shows replay, stops the ticker and hides every overlay. Resuming
                // restarts the ticker and records playing-before-pause. isPlaying flips only after
                // the chosen branch succeeds.
                startPauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SlugLog.i(TAG, "start startPauseBtn click");
                            if (isPlaying) {
                                replayBtn.setVisibility(VISIBLE);
                                playVideo.pause();
                                startPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn__play));
                                // Without this, the ticker would keep moving the clock and bar
                                // while paused.
                                releasePlayTimeHandler();

                                if (playerController != null) {
                                    playerController.setVisibility(GONE);
                                }

                                if (playerTitle != null) {
                                    playerTitle.setVisibility(GONE);
                                }

                                if (playerDefinition != null) {
                                    playerDefinition.setVisibility(GONE);
                                }
                            } else {
                                replayBtn.setVisibility(INVISIBLE);
                                playVideo.start();
                                startPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_pause));
                                startPlayTimeHandler();
                                isPlayingBeforePause = true;
                            }

                            isPlaying = !isPlaying;
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });

                /**
                 * 当前播放时间
                 */
                currentPlayTime = playerController.findViewById(R.id.slugsdkVideoCurrentPlayTime);

                /**
                 * 总时间
                 */
                totalTime = playerController.findViewById(R.id.slugsdkVideoTotalTime);

                /**
                 * 进度条
                 */
                progressBar = playerController.findViewById(R.id.slugsdkVideoProgressBar);

                /**
                 * 取消默认边界
                 */
                progressBar.setThumbOffset(0);

                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        //不传false的情况下以代码方式修改seekbar progress也会触发
                        if (fromUser) {
                            try {
                                currentProgressPosition = progress;
                                // Progress is in milliseconds. For example, 83500 gives 83
                                // seconds, shown as 01:23. Minutes are not capped, so 6000000
                                // shows as 100:00.
                                currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / ONE_SECOND / 60, (progress / ONE_SECOND) % 60));
                            } catch (Exception ex) {
                                SlugLog.e(TAG, ex);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            // The seek is rounded down to a whole second, e.g. 83500 → 83000.
                            // currentProgressPosition changes only on user drags, never on ticker updates.
                            playVideo.seekTo(currentProgressPosition / ONE_SECOND * ONE_SECOND);
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });

                // Returning false leaves every touch to the seek bar's own handling.
                progressBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });

                /**
                 * 清晰度
                 */
                definition = playerController.findViewById(R.id.slugsdkVideoDefinition);
                // Hides the controller and title so the panel can use the right side alone. Then
                // it builds or refreshes the panel. Nothing happens until a definition list has
                // arrived.
                definition.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (VideoPlayerView.this.playerController != null) {
                                VideoPlayerView.this.playerController.setVisibility(GONE);
                            }

                            if (playerTitle != null) {
                                playerTitle.setVisibility(GONE);
                            }

                            addPlayerDefinition();
                            // A panel built fresh here starts invisible, so it is shown as well.
                            if (playerDefinition != null) {
                                playerDefinition.setVisibility(VISIBLE);
                            }
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });

                /**
                 * 全屏按钮
                 */
                fullScreenBtn = playerController.findViewById(R.id.slugsdkVideoFullScreenBtn);
                if (fullscreen) {
                    fullScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_exit_fullscreen));
                } else {
                    fullScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_enter_fullscreen));
                }
                // The icon and title change before fullscreen flips. The callback receives the new
                // mode so the host can resize the view.
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            if (isFullscreenBeforeSwitch) {
                                release();
                            } else {
                                if (fullscreen) {
                                    fullScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_enter_fullscreen));
                                    if (playerTitle != null) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                } else {
                                    fullScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_video_btn_exit_fullscreen));
                                    addPlayerTitle(title);
                                }

                                fullscreen = !fullscreen;

                                if (callback != null) {
                                    callback.onSwitchMode(fullscreen);
                                }
                            }
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });

                // Widens the button's tap area by 3 pixels on each side within its parent.
                setTouchDelegate(fullScreenBtn, 3);
            } catch(Exception ex) {
                SlugLog.e(TAG, ex);
            }

            return playerController;
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
            return null;
        }
    }

    /**
     * Creates the spinner first, because addMediaPlayer shows it straight away. The title bar is
     * added only when starting in fullscreen.
     */
    private void initCustomMediaPlayer(String vid, String title) {
        try {
            SlugLog.i(TAG, "start initCustomMediaPlayer");
            loading = new ProgressBar(context);
            loading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.slugsdk_video_loading_animation));
            addMediaPlayer(vid, title);
            if (fullscreen)
                addPlayerTitle(title);
            // Set even when addMediaPlayer returned early because no player exists.
            initedMediaPlayer = true;
            isPlayingBeforePause = true; //初次进入页面，默认是播放的
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Compares the type string to WIFI exactly. Null, any other string, or an exception counts as
     * not Wi-Fi, which leads to the data-usage prompt.
     */
    private boolean isWifi(Context context) {
        try {
            String currentNetType = SlugNetWork.getNetworkType(context);
            return (currentNetType != null && currentNetType.equals("WIFI"));
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
            return false;
        }
    }

    /**
     * Cancelling by the stored reference also stops the chain, because the ticker reposts itself
     * as that same object.
     */
    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeHandler != null && playTimeRunnable != null) {
                try {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    playTimeRunnable = null;
                } catch (Exception ex) {
                    SlugLog.e(TAG, ex);
                }
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * The hit area is widened by delta pixels on every side of the bounds as laid out once the
     * parent has run its layout. For example, a (10,10)-(50,50) rect with delta 3 becomes (7,7)-(53,53). This replaces
     * any touch delegate the parent already had, since a view holds only one.
     */
    private void setTouchDelegate(final View delegate, final int delta) {
        try {
            SlugLog.i(TAG, "start setTouchDelegate");
            final View parent = (View) delegate.getParent();

            // Posted so the parent has laid the button out before its bounds are read.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    final Rect bounds = new Rect();
                    delegate.getHitRect(bounds);
                    bounds.top -= delta;
                    bounds.bottom += delta;
                    bounds.left -= delta;
                    bounds.right += delta;

                    parent.setTouchDelegate(new TouchDelegate(bounds, delegate));
                }
            });
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Posted because player callbacks call this, and the view change must run on the handler's
     * thread.
     */
    private void startLoading() {
        try {
            SlugLog.i(TAG, "start startLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Removed first because addView rejects a child that already has a parent.
                        // This also stops repeated loading events from stacking spinners.
                        removeView(loading);
                        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadingParams.gravity = Gravity.CENTER;
                        addView(loading, loadingParams);
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            });
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Cancels any running ticker first so only one chain is active. The first tick comes one
     * second after the call.
     */
    private void startPlayTimeHandler() {
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long currentPosition = playVideo.getCurrentPositionMs();
                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, currentPosition / ONE_SECOND / 60, (currentPosition / ONE_SECOND) % 60));
                        // Setting the progress in code fires onProgressChanged with fromUser
                        // false. That call is ignored, so the user's drag position is kept.
                        progressBar.setProgress((int)currentPosition);
                        // Reschedules itself every second until releasePlayTimeHandler removes it.
                        playTimeHandler.postDelayed(this, ONE_SECOND);
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            };
            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Creates the player surface and hooks its callbacks. It then shows the spinner, requests the
     * vid, puts the video view under all overlays and builds the controller. The Wi-Fi state is
     * read once at entry. With no player object, it returns before any of this.
     */
    public void addMediaPlayer(final String vid, final String title) {
        try {
            SlugLog.i(TAG, "start addMediaPlayer");
            final boolean isWifi = isWifi(context);

            if(playVideo == null) return;

            // 配置播放器
            playVideo.createPlayVideo(context);

            playVideo.setPlayListener(new IPlayVideo.OnPlayListener() {
                @Override
                public void onCompletion() {
                    // 播放完成后重新播放到该视频起始位置
                    if (playVideo != null) {
                        // When the video ends, the player is reset and the same vid is requested
                        // again. isPlayingBeforePause is unchanged, so the next onPrepare starts
                        // playback unless the view is in the background or was paused.
                        playVideo.reset();
                        VideoParam param = new VideoParam();
                        param.vid = vid;
                        param.platform = platform;
                        param.videoDefine = VIDEO_DEFINE;
                        playVideo.play(context, param);
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {

                }

                @Override
                public void onPlayInfoUpdate(int what) {
                    try {
                        // Loading status shows the spinner and play status removes it. All other
                        // codes are ignored.
                        switch (what) {
                            case VideoConstants.STATUS_LOADING:
                                startLoading();
                                break;
                            case VideoConstants.STATUS_PLAY:
                                finishLoading();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }

                @Override
                public void onPrepare() {
                    try {
                        SlugLog.i(TAG, "start onVideoPrepared");
                        // Prepared while in the background: it waits like a paused video, and
                        // start() plays it on the way back.
                        if (enterBackground) {
                            isPlayingBeforePause = true;
                        }

                        // In the background, with a pause recorded, or before the player is marked
                        // initialised, it only fills in duration and total time. It then hides the
                        // controls and shows replay, so the user starts playback.
                        if (enterBackground || !isPlayingBeforePause || !initedMediaPlayer) { //初始化后，未播放
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = playVideo.getDurationMs();
                                        progressBar.setMax((int)duration);
                                        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, (duration / ONE_SECOND) % 60));
                                        removeView(loading);

                                        if (playerController != null) {
                                            playerController.setVisibility(GONE);
                                        }

                                        if (playerTitle != null) {
                                            playerTitle.setVisibility(GONE);
                                        }

                                        replayBtn.setVisibility(VISIBLE);
                                    } catch (Exception ex) {
                                        SlugLog.e(TAG, ex);
                                    }
                                }
                            });
                            return;
                        }

                        // Otherwise playback starts, duration and total time are filled in on the
                        // handler thread, and the ticker begins.
                        playVideo.start();

                        isPlaying = true;
                        playTimeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long duration = playVideo.getDurationMs();
                                    progressBar.setMax((int)duration);
                                    totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, (duration / ONE_SECOND) % 60));
                                    removeView(loading);
                                } catch (Exception ex) {
                                    SlugLog.e(TAG, ex);
                                }
                            }
                        });

                        startPlayTimeHandler();
                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }

                @Override
                public void onSeekComplete() {

                }

                @Override
                public void onError(int errorCode) {
                    // Posted to the handler thread. It removes the controller, spinner, title and
                    // definition panel, then shows replay and the failure text. The failure flag
                    // sends the next replay tap to reload().
                    playTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (playerController != null) {
                                    removeView(playerController);
                                    playerController = null;
                                }

                                if (loading != null) {
                                    removeView(loading);
                                }

                                if (playerTitle != null) {
                                    removeView(playerTitle);
                                    playerTitle = null;
                                }

                                // The list is dropped along with its panel, so the definition
                                // button builds a new panel next time.
                                definitionList = null;

                                if (playerDefinition != null) {
                                    removeView(playerDefinition);
                                    playerDefinition = null;
                                }

                                replayBtn.setVisibility(VISIBLE);

                                playerTipsText.setVisibility(VISIBLE);
                                playerTipsText.setText("播放失败，请重试");
                                playerTipsText.setTextSize(12);
                                playerTipsText.setGravity(Gravity.CENTER);
                                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT);
                                titleParams.gravity = Gravity.CENTER;
                                titleParams.topMargin = SlugUtil.dp2px(context, 70);

                                addView(playerTipsText, titleParams);

                                isPlayedFailed = true;
                            } catch (Exception ex) {
                                SlugLog.e(TAG, "setOnErrorListener:" + ex);
                            }
                        }
                    });
                }

                @Override
                public void onNetInfoUpdate(List<String> defns, final String currentDef) {
                    try {
                        SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
                        // Stores the available definitions, shows the current one on the label and
                        // selects its index. The match ignores case. If several match, the last
                        // one wins. If none match, the previous index stays.
                        defnInfos = defns;

                        playTimeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    definition.setText(currentDef);
                                    definition.setVisibility(VISIBLE);
                                    if (defnInfos != null) {
                                        for (int i = 0; i < defnInfos.size(); i++) {
                                            if (defnInfos.get(i).equalsIgnoreCase(currentDef)) {
                                                selectedPosition = i;
                                            }
                                        }
                                    } else {
                                        SlugLog.e(TAG, "defnInfos is null");
                                    }


                                    SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPosition);

                                    // Only the first update builds the panel. Later updates
                                    // refresh the label and index, and the panel picks them up
                                    // when next opened.
                                    if (!addedPlayerDefinition) {
                                        addedPlayerDefinition = true;
                                        addPlayerDefinition();
                                    }
                                } catch (Exception ex) {
                                    SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + ex);
                                }
                            }
                        });

                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            });

            // The spinner is shown before play() so it covers the wait for the first status
            // callback.
            startLoading();

            VideoParam param = new VideoParam();
            param.vid = vid;
            param.platform = platform;
            param.videoDefine = VIDEO_DEFINE;
            playVideo.play(context, param);

            FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            videoViewParams.gravity = Gravity.CENTER;

            View child = playVideo.getView();
            if(child != null) {
                // Index 0 puts the video beneath every overlay, because FrameLayout draws later
                // children on top.
                addView(child, 0, videoViewParams);
                SlugLog.i(TAG, "videoView index:" + indexOfChild(child));
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Taps on the video show the controls and restart their hide timer.
                            // They also close the definition panel.
                            if (!isPlaying) { //播放前的点击无效
                                return;
                            }

                            if (playerController != null) {
                                playerController.setVisibility(VISIBLE);
                            }

                            if (playerTitle != null) {
                                playerTitle.setVisibility(VISIBLE);
                            }

                            delayHideUi();

                            if (playerDefinition != null) {
                                playerDefinition.setVisibility(GONE);
                            }
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }
                });
            }

            addPlayerUI(title, isWifi);
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Acts only in views that opened non-fullscreen and are currently fullscreen. Any orientation
     * value other than 0 leaves fullscreen through the fullscreen button.
     */
    public void orienChanged(int activityOrien) {
        try {
            SlugLog.i(TAG, "orienChanged:" + activityOrien);
            if (!isFullscreenBeforeSwitch) {
                if (fullscreen) { //全屏状态下，切换屏幕方向，退出全屏
                    if (activityOrien != 0)
                        fullScreenBtn.performClick();
                }
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Called when the host goes to the background. It records whether video was playing, pauses
     * through the toggle if so, and ignores further calls until start().
     */
    public void pause() {
        try {
            if (!enterBackground) {
                isPlayingBeforePause = isPlaying;
                if (isPlayingBeforePause) { //正在播放过程中调用的暂停
                    startPauseBtn.performClick();
                }

                enterBackground = true;
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Tears down in order: ticker, player, its view, overlays and definition state. It then
     * removes this view from the decor view, notifies the host, drops the activity and clears
     * every pending handler task. The view cannot play again afterwards.
     */
    public void release() {
        try {
            releasePlayTimeHandler();

            if(playVideo != null) {
                playVideo.release();
            }

            View playerView = playVideo != null ? playVideo.getView() : null;
            if(playerView != null) {
                removeView(playerView);
            }

            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }

            removeView(loading);
            loading = null;

            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;

            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }

            defnInfos = null;
            definitionItemAdapter = null;
            selectedPosition = -1;

            // The host's onViewFinish runs only after the view has been removed.
            decorView.removeView(this);

            if (callback != null) {
                callback.onViewFinish();
            }

            if (context != null) {
                context = null;
            }

            if (playTimeHandler != null) {
                // Also drops the auto-hide timer and any UI updates posted by player callbacks
                // that have not run yet.
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Plays a new or the same vid in the existing view. If no player was ever added, it starts one
     * only on Wi-Fi and otherwise leaves the prompt in place. Otherwise it restores the opening
     * mode, tears down the overlays and ticker, resets the player, requests the vid and builds a
     * fresh controller.
     */
    public void reload(String vid, String title) {
        try {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
            this.currentVid = vid;
            this.currentTitle = title;

            boolean isWifi = isWifi(context);

            if (isPlayedFailed) {
                playerTipsText.setVisibility(GONE);
                removeView(playerTipsText);
                isPlayedFailed = false;
            }

            // Off Wi-Fi the prompt and replay button stay, and the replay tap does the first
            // start.
            if (!initedMediaPlayer) { //自动播放
                if (isWifi) {
                    replayBtn.setVisibility(INVISIBLE);

                    playerTipsText.setVisibility(GONE);
                    removeView(playerTipsText);
                    initCustomMediaPlayer(vid, title);
                }
                return;
            }

            isPlayingBeforePause = true; //重载后，会自动播放
            // The mode returns to the one the view opened with, the host told. No title is added back here.
            if (fullscreen != isFullscreenBeforeSwitch && callback != null) {
                callback.onSwitchMode(isFullscreenBeforeSwitch);
            }
            // isPlaying is false until onPrepare starts playback, so taps on the video are ignored
            // while it loads.
            fullscreen = isFullscreenBeforeSwitch;
            isPlaying = false;

            releasePlayTimeHandler();

            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }

            removeView(loading);

            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;

            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }

            defnInfos = null;
            definitionItemAdapter = null;
            selectedPosition = -1;

            replayBtn.setVisibility(INVISIBLE);
            if(playVideo != null) {
                playVideo.reset();
                VideoParam param = new VideoParam();
                param.vid = vid;
                param.platform = platform;
                param.videoDefine = VIDEO_DEFINE;
                playVideo.play(context, param);
            }

            // A fresh controller replaces the removed one, with new listeners and its own
            // auto-hide timer.
            addPlayerUI(title, isWifi);
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Changes only the title text inside the title bar. The back button stays, and nothing happens
     * when no title bar exists.
     */
    public void setTitleVisible(boolean bShow) { //显示或隐藏标题
        try {
            if (playerTitle != null) {
                TextView titleView = playerTitle.findViewById(R.id.slugsdkVideoTitle);

                int show = bShow ? View.VISIBLE : View.INVISIBLE;
                if (titleView != null) {
                    titleView.setVisibility(show);
                }
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * Counterpart to pause(). It resumes through the toggle only if video was playing when the app
     * went to the background, then clears the background flag.
     */
    public void start() {
        try {
            if (enterBackground) {
                if (isPlayingBeforePause) { //暂停之前是播放状态
                    startPauseBtn.performClick();
                }

                enterBackground = false;
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }
}
