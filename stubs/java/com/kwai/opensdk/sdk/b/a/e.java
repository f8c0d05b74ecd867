package com.kwai.opensdk.sdk.b.a;

import java.util.ArrayList;

/** Stand-in: the Kwai share's media (content URIs), description and a flag. */
public class e {
    public ArrayList<String> a;
    public String b;
    public boolean c;
}
