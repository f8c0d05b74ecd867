package com.tencent.grobot.api;

import com.tencent.grobot.api.proxy.ProxyActivity;

/**
 * The activity of a web page opened in its own screen; IsolateWebViewActivityImpl does the work.
 */
public class IsolateWebViewActivity extends ProxyActivity {
    @Override
    protected String implName() {
        return "com.tencent.grobot.IsolateWebViewActivityImpl";
    }
}
