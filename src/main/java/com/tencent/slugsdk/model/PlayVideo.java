/*
 * Forwards every IPlayVideo call to a proxy that setMode installs. Until setMode is called, every
 * call does nothing and the getters return 0, false or null. Callers must therefore call setMode
 * before createPlayVideo, init, setPlayListener and play.
 */
package com.tencent.slugsdk.model;

import android.content.Context;
import android.view.View;

public class PlayVideo implements IPlayVideo {
    /**
     * Null until setMode; each setMode call replaces it with a new TgaPlayVideo.
     */
    private IPlayVideo playVideoProxy;

    @Override
    public void createPlayVideo(Context mContext) {
        if (playVideoProxy != null) playVideoProxy.createPlayVideo(mContext);
    }

    @Override
    public long getCurrentPositionMs() {
        if (playVideoProxy != null) {
            return playVideoProxy.getCurrentPositionMs();
        }
        return 0;
    }

    @Override
    public long getDurationMs() {
        if (playVideoProxy != null) {
            return playVideoProxy.getDurationMs();
        }
        return 0;
    }

    @Override
    public View getView() {
        if (playVideoProxy != null) {
            return playVideoProxy.getView();
        }
        return null;
    }

    /**
     * The arguments are passed on unchanged; the proxy uses sdtfrom and appKey in its platform
     * registration.
     */
    @Override
    public void init(Context mContext, int platform, String sdtfrom, String appKey) {
        if (playVideoProxy != null)
            playVideoProxy.init(mContext,platform,sdtfrom,appKey);
    }

    @Override
    public boolean isPlaying() {
        if (playVideoProxy != null)
            return playVideoProxy.isPlaying();
        return false;
    }

    @Override
    public void pause() {
        if (playVideoProxy != null)
            playVideoProxy.pause();
    }

    @Override
    public void play(Context context, final VideoParam param) {
        if (playVideoProxy != null)
            playVideoProxy.play(context,param);
    }

    @Override
    public void release() {
        if (playVideoProxy != null)
            playVideoProxy.release();
    }

    @Override
    public void reset() {
        if (playVideoProxy != null)
            playVideoProxy.reset();
    }

    @Override
    public void seekTo(int positionMs) {
        if (playVideoProxy != null)
            playVideoProxy.seekTo(positionMs);
    }

    /**
     * The mode value is not read: any value installs a TgaPlayVideo, and a later call replaces it
     * with a fresh one.
     */
    @Override
    public void setMode(int mode) {
        playVideoProxy = new TgaPlayVideo();
    }

    @Override
    public void setPlayListener(OnPlayListener playListener) {
        if (playVideoProxy != null)
            playVideoProxy.setPlayListener(playListener);
    }

    @Override
    public void start() {
        if (playVideoProxy != null)
            playVideoProxy.start();
    }

    @Override
    public void switchDefinition(String definition) {
        if (playVideoProxy != null)
            playVideoProxy.switchDefinition(definition);
    }

    /**
     * The two-argument overload is forwarded separately from seekTo(int), so the proxy decides
     * which modes it accepts.
     */
    @Override
    public void seekTo(int seekTime, int mode) {
        if (playVideoProxy != null)
            playVideoProxy.seekTo(seekTime, mode);
    }
}
