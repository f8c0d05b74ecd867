/*
 * Contract between VideoPlayerView and a concrete player. The view calls these methods, and the
 * player answers through the OnPlayListener handed to setPlayListener; positions and durations are
 * read back as long values.
 */
package com.tencent.slugsdk.model;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A video player as VideoPlayerView drives it; PlayVideo hands each call on to TgaPlayVideo.
 */
public interface IPlayVideo {
    void setMode(int mode);

    void init(Context mContext, int platform, String sdtfrom, String appKey);

    void createPlayVideo(Context mContext);

    void setPlayListener(OnPlayListener playListener);

    void play(Context context, VideoParam param);

    View getView();

    void switchDefinition(String definition);

    void pause();

    void start();

    void seekTo(int positionMs);

    void seekTo(int seekTime, int mode);

    long getCurrentPositionMs();

    long getDurationMs();

    boolean isPlaying();

    void reset();

    void release();

    /** Player events; onPlayInfoUpdate: VideoConstants.STATUS_PLAY = playing again, STATUS_LOADING = buffering. */
    interface OnPlayListener {
        void onCompletion();

        void onVideoSizeChanged(int width, int height);

        void onPlayInfoUpdate(int what);

        void onPrepare();

        void onSeekComplete();

        void onError(int errorCode);

        void onNetInfoUpdate(List<String> definitions, String currentDefinition);
    }
}
