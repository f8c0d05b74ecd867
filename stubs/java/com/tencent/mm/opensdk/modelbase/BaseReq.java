package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** WeChat OpenSDK stand-in: a request to the WeChat app; toBundle puts its fields into what is sent. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
