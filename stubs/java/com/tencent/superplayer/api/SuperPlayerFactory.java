package com.tencent.superplayer.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.tencent.superplayer.view.ISPlayerVideoView;

import java.util.Collections;

/**
 * Stand-in for the video player library's factory. The player here decodes nothing: it opens a registered
 * platform's vid, reports the asked-for definition and "prepared" on the main thread, and keeps the play clock
 * (start, pause, seek, stop); an empty vid or a missing registration is reported as an error.
 */
public class SuperPlayerFactory {
    /** Error code reported when a video can't be opened. */
    public static final int ERROR_OPEN = 11001;

    public static ISPlayerVideoView createPlayerVideoView(Context context) {
        return new VideoView(context);
    }

    /**
     * The context, scene id and view are ignored here, while the player library draws the video on
     * the given view.
     */
    public static ISuperPlayer createMediaPlayer(Context context, int sceneId, ISPlayerVideoView view) {
        return new Player();
    }

    public static SuperPlayerVideoInfo createVideoInfoForTVideo(int platform, String vid) {
        return new SuperPlayerVideoInfo(platform, vid);
    }

    static class VideoView extends View implements ISPlayerVideoView {
        VideoView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }
    }

    static class Player implements ISuperPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private SuperPlayerVideoInfo video;
        private long positionMs, startedAt;
        private boolean playing;
        private OnVideoPreparedListener prepared;
        private OnTVideoNetInfoListener netInfo;
        private OnErrorListener error;
        private OnSeekCompleteListener seekComplete;

        public void openMediaPlayer(Context context, final SuperPlayerVideoInfo info, long startPositionMs) {
            video = info;
            positionMs = startPositionMs;
            main.post(() -> {
                if (video != info) return;
                if (SuperPlayerSDKMgr.platformInfo == null || info.vid == null || info.vid.isEmpty()) {
                    if (error != null) error.onError(this, 0, 0, ERROR_OPEN, "can't open vid " + info.vid);
                    return;
                }
                reportDefinition();
                if (prepared != null) prepared.onVideoPrepared(this);
            });
        }

        private void reportDefinition() {
            String defn = video.definition == null ? "" : video.definition;
            TVideoNetInfo.DefinitionInfo d = new TVideoNetInfo.DefinitionInfo(defn);
            if (netInfo != null) netInfo.onTVideoNetInfoUpdate(this, new TVideoNetInfo(Collections.singletonList(d), d));
        }

        /**
         * Looping and muting are ignored here, unlike a real player, which repeats the video or
         * silences its sound.
         */
        public void setLoopback(boolean loop) { }
        public void setOutputMute(boolean mute) { }

        public void start() {
            if (video == null || playing) return;
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }

        public void pause() {
            positionMs = getCurrentPositionMs();
            playing = false;
        }

        public void stop() {
            playing = false;
            positionMs = 0;
        }

        public void reset() {
            stop();
            video = null;
        }

        public void release() {
            reset();
            main.removeCallbacksAndMessages(null);
        }

        public void updatePlayerVideoView(ISPlayerVideoView view) { }
        /**
         * Always 0 in this stub, while a real player reports the length of the opened media.
         */
        public long getDurationMs() { return 0; }

        public long getCurrentPositionMs() {
            return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
        }

        public boolean isPlaying() { return playing; }

        public void seekTo(int ms) {
            positionMs = ms;
            startedAt = SystemClock.uptimeMillis();
            main.post(() -> { if (seekComplete != null) seekComplete.onSeekComplete(this); });
        }

        public void seekTo(int ms, int mode) { seekTo(ms); }

        public void switchDefinition(String definition, int mode) {
            if (video == null) return;
            video.definition = definition;
            main.post(this::reportDefinition);
        }

        public void setOnVideoPreparedListener(OnVideoPreparedListener l) { prepared = l; }
        public void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoListener l) { netInfo = l; }
        /**
         * The info, size-change and completion listeners are dropped here and never called, while
         * a real player reports these events to them.
         */
        public void setOnInfoListener(OnInfoListener l) { }
        public void setOnErrorListener(OnErrorListener l) { error = l; }
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { }
        public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekComplete = l; }
        public void setOnCompletionListener(OnCompletionListener l) { }
    }
}
