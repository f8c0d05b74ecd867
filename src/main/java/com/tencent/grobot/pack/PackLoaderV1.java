/*
 * Pack query posting the game id and openid to the V1 updater path, on the test or live base
 * chosen by debug.
 */
package com.tencent.grobot.pack;

import com.tencent.grobot.api.common.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pack query by game id, the older query the V2 one falls back to.
 */
public class PackLoaderV1 extends PackLoader {
    private final String biz;
    private final String openid;
    private final boolean debug;

    public PackLoaderV1(String biz, String openid, boolean debug) {
        this.biz = biz;
        this.openid = openid;
        this.debug = debug;
    }

    @Override
    protected String url() {
        return base(debug) + Const.URL_PATH_UPDATER_V1;
    }

    @Override
    protected JSONObject body() throws JSONException {
        // Sends the same biz value as V2, but under the key gameId. On Android, putting a null
        // value removes the key, so a null biz or openid leaves that key out of the body.
        return new JSONObject().put("gameId", biz).put("openid", openid);
    }
}
