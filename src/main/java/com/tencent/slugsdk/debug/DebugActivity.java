/*
 * Builds its view in code, with no layout file. A single text view lists the SDK version, the
 * stored config's text and the cached file names, wrapped in a scroll view.
 */
package com.tencent.slugsdk.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;

/**
 * Debug screen (opened by DebugModule.debug in a debug build): SDK version, the stored config
 * (slugsdkconfig.json) and the files of the offline cache.
 */
public class DebugActivity extends Activity {
    private static final String TAG = "DebugActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlugLog.i(TAG, "start onCreate");
        String cacheDir = SlugConfigService.getLocalCacheConfigPath(this);
        ArrayList<String> files = SlugFile.getFilesByDir(cacheDir);
        String config = SlugUtil.readLocalFile(this, SlugConfig.LOCALCONFIGJSON_NAME);
        TextView text = new TextView(this);
        // A null config or a null file list shows as (none); the files appear one per line.
        text.setText("SDK " + SlugConfig.SDK_VERSION
                + "\n\n" + SlugConfig.LOCALCONFIGJSON_NAME + ":\n" + (config == null ? "(none)" : config)
                + "\n\n" + cacheDir + ":\n" + (files == null ? "(none)" : String.join("\n", files)));
        // ScrollView takes a single child, so all the text goes in one TextView and long content
        // scrolls.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
