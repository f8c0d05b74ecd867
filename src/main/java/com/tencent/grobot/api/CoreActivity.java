package com.tencent.grobot.api;

import com.tencent.grobot.api.proxy.ProxyActivity;

/**
 * The activity of the NB pages opened in their own screen; CoreActivityImpl does the work.
 */
public class CoreActivity extends ProxyActivity {
    @Override
    protected String implName() {
        return "com.tencent.grobot.CoreActivityImpl";
    }
}
