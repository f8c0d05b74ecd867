package com.tencent.superplayer.view;

/** Stand-in for the video player library's video view (the surface a player draws on; always a View here). */
public interface ISPlayerVideoView {
}
