/*
 * Wraps the super player SDK behind IPlayVideo. createPlayVideo builds a video view and a media
 * player bound to it; init starts the SDK and registers platform info for the app package; play
 * opens a video by platform and vid, looping, with sound on. setPlayListener turns player
 * callbacks into OnPlayListener events and caches the reported definition list, which
 * switchDefinition later searches by name. After release, or before createPlayVideo, every method
 * does nothing or returns 0, false or null.
 */
package com.tencent.slugsdk.model;

import android.content.Context;
import android.view.View;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.constants.VideoConstants;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerSDKMgr;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.api.TVideoPlatformInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;

import java.util.ArrayList;
import java.util.List;

public class TgaPlayVideo implements IPlayVideo {

    /**
     * Null before createPlayVideo and after release; almost every method checks it first.
     */
    private ISuperPlayer mediaPlayer = null;
    private ISPlayerVideoView videoView = null;
    /**
     * Last list from a net-info update; stays null until the player reports one.
     */
    private List<TVideoNetInfo.DefinitionInfo> definitionList = null;

    @Override
    public void createPlayVideo(Context mContext) {
        videoView = SuperPlayerFactory.createPlayerVideoView(mContext);
        // The view is created first because the player is built bound to it.
        mediaPlayer = SuperPlayerFactory.createMediaPlayer(mContext, 1, videoView);
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void init(Context mContext, int platform, String sdkfrom, String appKey) {
        // The SDK is initialized before the platform info is registered at the end of this method.
        SuperPlayerSDKMgr.initSDK(mContext, platform, null);
        // Player SDK logs are forwarded to SlugLog only in the test configuration; each forwarder
        // returns 0.
        if (SlugConfig.isTest) {
            SuperPlayerSDKMgr.setOnLogListener(new SuperPlayerSDKMgr.ILogListener() {
                @Override
                public int d(String tag, String msg) {
                    SlugLog.d(tag, msg);
                    return 0;
                }

                @Override
                public int i(String tag, String msg) {
                    SlugLog.i(tag, msg);
                    return 0;
                }

                @Override
                public int w(String tag, String msg) {
                    SlugLog.w(tag, msg);
                    return 0;
                }

                @Override
                public int e(String tag, String msg) {
                    SlugLog.e(tag, msg);
                    return 0;
                }

                @Override
                public int v(String tag, String msg) {
                    SlugLog.v(tag, msg);
                    return 0;
                }
            });
        }
        TVideoPlatformInfo info = new TVideoPlatformInfo.Builder()
                .pkgName(mContext.getPackageName())
                .platform(platform)
                .sdtfrom(sdkfrom)
                .appKey(appKey)
                .build();
        SuperPlayerSDKMgr.registerTVideoPlatformInfo(info);
    }

    @Override
    public void play(Context context, final VideoParam param) {
        // Ignored without a player or param, so createPlayVideo must run first.
        if (param == null || mediaPlayer == null) return;
        SuperPlayerVideoInfo videoInfo =
                SuperPlayerFactory.createVideoInfoForTVideo(param.platform,param.vid);
        // The definition requested in param.videoDefine applies when the video opens.
        videoInfo.setRequestDefinition(param.videoDefine);
        mediaPlayer.setLoopback(true);
        mediaPlayer.setOutputMute(false);
        mediaPlayer.openMediaPlayer(context, videoInfo, 0L);
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    /**
     * Mutes before stopping, and detaches every listener after release so that no callback reaches
     * the old OnPlayListener; the view is dropped as well.
     */
    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.setOutputMute(true);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnVideoPreparedListener(null);
            mediaPlayer.setOnTVideoNetInfoUpdateListener(null);
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView = null;
        }
    }

    /**
     * Unlike release, keeps the player and rebinds the same view, so a later play can render into
     * it again.
     */
    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.setOutputMute(true);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.updatePlayerVideoView(videoView);
        }
    }

    @Override
    public View getView() {
        // Null before createPlayVideo and after release.
        return (View) videoView;
    }

    /**
     * Does nothing before createPlayVideo or with a null listener, and a second call overwrites
     * the earlier handlers.
     */
    @Override
    public void setPlayListener(final OnPlayListener listener) {
        if (mediaPlayer != null && listener != null) {
            mediaPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
                @Override
                public void onVideoPrepared(ISuperPlayer iSuperPlayer) {
                    listener.onPrepare();
                }
            });
            mediaPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener() {
                @Override
                public void onTVideoNetInfoUpdate(ISuperPlayer iSuperPlayer, TVideoNetInfo tVideoNetInfo) {
                    if (tVideoNetInfo == null) return;
                    // Cached even when no names are sent, because switchDefinition searches this
                    // list.
                    definitionList = tVideoNetInfo.getDefinitionList();
                    if (definitionList == null) {
                        return;
                    }
                    // Names keep the reported order and are sent together with the current
                    // definition's name.
                    List<String> rateStr = new ArrayList<>();
                    for (TVideoNetInfo.DefinitionInfo definitionInfo : definitionList) {
                        rateStr.add(definitionInfo.getDefnName());
                    }
                    listener.onNetInfoUpdate(rateStr, tVideoNetInfo.getCurrentDefinition().getDefnName());
                }
            });
            mediaPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(ISuperPlayer iSuperPlayer, int what, long arg1, long arg2, Object extra) {
                    // map player info codes to play info states; others are ignored
                    int playState = -1;
                    switch (what) {
                        case 105:
                        case 111:
                        case 113:
                            playState = VideoConstants.STATUS_PLAY;
                            break;
                        case 112:
                            playState = VideoConstants.STATUS_LOADING;
                            break;
                    }
                    // Unmapped codes send no event; the handler returns false whether or not a
                    // code is mapped.
                    if (playState == -1) return false;
                    listener.onPlayInfoUpdate(playState);
                    return false;
                }
            });
            mediaPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
                @Override
                public boolean onError(ISuperPlayer iSuperPlayer, int module, int errorType, int errorCode, String info) {
                    // Only errorCode reaches the listener; module, type and info are not passed
                    // on.
                    listener.onError(errorCode);
                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new ISuperPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(ISuperPlayer iSuperPlayer, int width, int height) {
                    listener.onVideoSizeChanged(width, height);
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new ISuperPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(ISuperPlayer iSuperPlayer) {
                    listener.onSeekComplete();
                }
            });
            mediaPlayer.setOnCompletionListener(new ISuperPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ISuperPlayer iSuperPlayer) {
                    listener.onCompletion();
                }
            });
        }
    }

    @Override
    public long getDurationMs() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDurationMs();
        }
        return 0;
    }

    @Override
    public long getCurrentPositionMs() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPositionMs();
        }
        return 0;
    }

    /**
     * Matches by display name against the last reported list; with an unknown name, a null name,
     * no report yet or after release, nothing changes.
     */
    @Override
    public void switchDefinition(String videoDefine) {
        if (mediaPlayer != null && definitionList != null && videoDefine != null) {
            for (TVideoNetInfo.DefinitionInfo itemDefinitionInfo : definitionList) {
                if (videoDefine.equals(itemDefinitionInfo.getDefnName())) {
                    // Uses the entry's definition id rather than its display name, and stops at
                    // the first matching name.
                    mediaPlayer.switchDefinition(itemDefinitionInfo.getDefn(), 0);
                    break;
                }
            }
        }
    }

    @Override
    public void seekTo(int seekTime, int seekMode) {
        if (mediaPlayer != null) {
            switch (seekMode) {
                case 1:
                    mediaPlayer.seekTo(seekTime, 1);
                    break;
                case 2:
                    mediaPlayer.seekTo(seekTime, 2);
                    break;
                case 3:
                    mediaPlayer.seekTo(seekTime, 3);
                    break;
                case 4:
                    mediaPlayer.seekTo(seekTime, 4);
                    break;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Passes no seek mode, unlike the two-argument overload.
     */
    @Override
    public void seekTo(int positionMs) {
        if (mediaPlayer != null) mediaPlayer.seekTo(positionMs);
    }
}
