package com.bumptech.glide.grobot.load;

/** Relocated name of Glide's DecodeFormat (com.bumptech.glide.grobot.*): each value hands on to the served Glide's. */
public enum DecodeFormat {
    PREFER_ARGB_8888(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888),
    PREFER_RGB_565(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);

    public final com.bumptech.glide.load.DecodeFormat glide;

    DecodeFormat(com.bumptech.glide.load.DecodeFormat glide) {
        this.glide = glide;
    }
}
