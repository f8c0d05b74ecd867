package com.kwai.opensdk.sdk.model.base;

/** Stand-in: the Kwai app's answer to a share: a 1 is success, b the message. */
public class b {
    public int a;
    public String b;

    public b(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
