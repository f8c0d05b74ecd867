package com.kwai.opensdk.sdk.b.a;

/** Stand-in: a Kwai share request: transaction b_3, command a, media e, the apps to try. */
public class j_2 {
    public String b_3;
    public String a;
    public e_2 e;
    public String[] apps = new String[0];

    public void e(String[] apps) {
        this.apps = apps;
    }
}
