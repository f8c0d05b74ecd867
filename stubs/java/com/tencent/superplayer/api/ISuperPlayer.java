package com.tencent.superplayer.api;

import android.content.Context;

import com.tencent.superplayer.view.ISPlayerVideoView;

/** Stand-in for the video player library's player (members called by the program). */
public interface ISuperPlayer {
    void openMediaPlayer(Context context, SuperPlayerVideoInfo info, long startPositionMs);
    void setLoopback(boolean loop);
    void setOutputMute(boolean mute);
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    void updatePlayerVideoView(ISPlayerVideoView view);
    long getDurationMs();
    long getCurrentPositionMs();
    boolean isPlaying();
    void seekTo(int positionMs);
    void seekTo(int positionMs, int mode);
    void switchDefinition(String definition, int mode);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);
    void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnCompletionListener(OnCompletionListener l);

    interface OnVideoPreparedListener { void onVideoPrepared(ISuperPlayer player); }
    interface OnTVideoNetInfoListener { void onTVideoNetInfoUpdate(ISuperPlayer player, TVideoNetInfo info); }
    interface OnInfoListener { boolean onInfo(ISuperPlayer player, int what, long arg1, long arg2, Object extra); }
    interface OnErrorListener { boolean onError(ISuperPlayer player, int module, int errorType, int errorCode, String info); }
    interface OnVideoSizeChangedListener { void onVideoSizeChanged(ISuperPlayer player, int width, int height); }
    interface OnSeekCompleteListener { void onSeekComplete(ISuperPlayer player); }
    interface OnCompletionListener { void onCompletion(ISuperPlayer player); }
}
