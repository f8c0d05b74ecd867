package com.kwai.opensdk.sdk.b.a;

/** Stand-in: a Kwai share request: transaction b, command a, media e, the apps to try. */
public class j {
    public String b;
    public String a;
    public e e;
    public String[] apps = new String[0];

    public void e(String[] apps) {
        this.apps = apps;
    }
}
