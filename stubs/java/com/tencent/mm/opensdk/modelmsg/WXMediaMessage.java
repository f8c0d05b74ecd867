package com.tencent.mm.opensdk.modelmsg;

/** WeChat OpenSDK stand-in: the message shared to WeChat (title, description, thumbnail and its content). */
public class WXMediaMessage {

    /** The content of a message. */
    public interface IMediaObject {
        int type();

        String describe();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
