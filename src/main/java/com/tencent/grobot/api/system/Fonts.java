/*
 * Keeps a name-to-Typeface map of fonts fetched on demand. findAndDownloadFont loads a font whose
 * recorded file still exists, or else downloads it to a file named by the MD5 of its url. Once
 * that file loads, it records the path and adds the name to a stored name set. LoadExtraFonts
 * replays that set, so later runs load every recorded font without the network.
 */
package com.tencent.grobot.api.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.grobot.api.common.ApiLog;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pages' extra fonts: downloaded once into grobot/font, named in SP settings_grobot, loaded on
 * each NB core init.
 */
public final class Fonts {
    private static final String TAG = "Fonts";
    private static final String SP = "settings_grobot";
    private static final String SP_FONT = "grobot_extra_font_";
    private static final String SP_FONT_SET = "grobot_extra_fonts";
    /**
     * Loading the same name again replaces the earlier Typeface.
     */
    private static final Map<String, Typeface> sFonts = new ConcurrentHashMap<>();

    private Fonts() {
    }

    public static void LoadExtraFonts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        // Replays every stored name on each call; a load that fails is logged and skipped.
        for (String name : sp.getStringSet(SP_FONT_SET, new HashSet<>())) {
            load(name, sp.getString(SP_FONT + name, ""));
        }
    }

    /**
     * True when the font is here already; otherwise starts its download and answers false.
     */
    public static boolean findAndDownloadFont(Context context, String name, String url) {
        // A blank name or url answers false without touching storage.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        String path = sp.getString(SP_FONT + name, "");
        // A recorded path whose file was deleted falls through to a fresh download instead of
        // failing.
        if (!path.isEmpty() && new File(path).isFile()) {
            return load(name, path);
        }
        // Naming the file by the url's digest keeps one file per url, so two names with the same
        // url share it.
        String target = new File(Files.getInnerFilesDir("grobot" + File.separator + "font"),
                Encrypt.md5(url)).getAbsolutePath();
        HTTPS.download(url, target, new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String outPath) {
                ApiLog.i(TAG, "font " + name + " downloaded, code=" + code);
                // Only a font that Typeface accepts is recorded, so a bad download is tried again
                // on the next call.
                if (code == 0 && load(name, outPath)) {
                    // The set is copied before adding because SharedPreferences forbids changing
                    // the instance getStringSet returns; an edit made to it may not be saved.
                    Set<String> names = new HashSet<>(sp.getStringSet(SP_FONT_SET, new HashSet<>()));
                    names.add(name);
                    sp.edit().putString(SP_FONT + name, outPath).putStringSet(SP_FONT_SET, names).apply();
                }
            }
        });
        // False here only means the download started. A later call finds the font in storage once
        // the callback has recorded it.
        return false;
    }

    private static boolean load(String name, String path) {
        try {
            sFonts.put(name, Typeface.createFromFile(path));
            return true;
        } catch (RuntimeException e) {
            ApiLog.e(TAG, "bad font " + name + " at " + path, e);
            return false;
        }
    }
}
