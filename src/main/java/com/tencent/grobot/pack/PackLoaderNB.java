/*
 * Pack query posted to the session's own address with an empty body, so the request carries only
 * the platform and sdkVersion keys that PackLoader adds.
 */
package com.tencent.grobot.pack;

import org.json.JSONObject;

/**
 * The pack query of a third-party page, at the address its session names.
 */
public class PackLoaderNB extends PackLoader {
    private final String requestUrl;

    public PackLoaderNB(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    protected String url() {
        return requestUrl;
    }

    @Override
    protected JSONObject body() {
        return new JSONObject();
    }
}
