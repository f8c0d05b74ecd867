/*
 * Pack query posting biz and openid to the V2 updater path, on the test or live base chosen by
 * debug; apart from the path and the key name, it matches PackLoaderV1.
 */
package com.tencent.grobot.pack;

import com.tencent.grobot.api.common.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pack query by page key (game, page and orientation).
 */
public class PackLoaderV2 extends PackLoader {
    private final String biz;
    private final String openid;
    private final boolean debug;

    public PackLoaderV2(String biz, String openid, boolean debug) {
        this.biz = biz;
        this.openid = openid;
        this.debug = debug;
    }

    @Override
    protected String url() {
        return base(debug) + Const.URL_PATH_UPDATER_V2;
    }

    @Override
    protected JSONObject body() throws JSONException {
        // On Android, putting a null value removes the key, so a null biz or openid leaves that
        // key out of the body instead of sending null.
        return new JSONObject().put("biz", biz).put("openid", openid);
    }
}
