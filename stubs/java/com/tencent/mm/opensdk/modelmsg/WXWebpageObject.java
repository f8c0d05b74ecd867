package com.tencent.mm.opensdk.modelmsg;

/** WeChat OpenSDK stand-in: a web page as a message's content. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public int type() {
        return 5;
    }

    @Override
    public String describe() {
        return webpageUrl;
    }
}
