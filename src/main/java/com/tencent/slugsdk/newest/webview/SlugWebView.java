/*
 * Web view used by the page activity. The constructor fixes its id, registers it for context
 * menus, hands downloads to an external app, removes some system-injected JavaScript bridges, and
 * sets up caching, storage, zoom and the user agent. Long-pressing an image stores its URL in
 * imgUrl and builds a two-item menu. Choosing the save item goes through requestPermission, which
 * starts the SaveImage task when storage access allows it. SaveImage downloads the image in the
 * background, writes it as JPEG, registers it with the gallery and reports the outcome as a toast.
 * imgUrl is the only state shared between the menu and the save path, so the most recently
 * long-pressed image is the one saved.
 */
package com.tencent.slugsdk.newest.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SlugWebView extends WebView {
    private static final String TAG = "SlugWebView";
    /**
     * Fixed id used by the activity's back-button alignment rules. When the menu's view is this
     * web view, the menu item ids come from it as well: 1 for save and 1+1=2 for cancel.
     */
    public static final int WEBVIEW_ID = 1;
    private static final String HEADER_TITLE = "提示";
    private static final String HEADER_CANCEL = "取消";
    private static final String MENU_ITEMTITLE = "存储图像";
    // 存储权限请求码
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
    /**
     * Appended after the version-type marker and followed by the SDK version, giving "<default UA>
     * Newest Android TIEM Ingame Browser/<version>".
     */
    private static final String USER_AGENT = " Android TIEM Ingame Browser/";
    // UA中的Slug版本类型标识
    private static final String USER_AGENT_NEWEST = " Newest";
    private static final String USER_AGENT_STABLE = " Stable";
    private static final  String DIR_DATABASES = "databases";
    private static final  String DIR_APPCACHE = "appcache";
    private static final  String DIR_GEOLOCATION = "geolocation";
    private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
    private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION = "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";
    private static final String INTENT_ACTION = "android.intent.action.VIEW";
    // 长按获取图片的url所用变量
    private String imgUrl;
    /**
     * Hosting activity. Used for permission checks, toasts, storage directories and broadcasts.
     */
    private Activity ctx;

    public SlugWebView(final Activity context) {
        super(context);
        try {
            this.ctx = context;
            setId(WEBVIEW_ID);
            // 弹出下载图片框
            context.registerForContextMenu(this);
            // 增加下载链接监听
            setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    // 启动三方浏览器下载文件
                    try {
                        // Download links are sent to the system as a VIEW intent on the URL, so
                        // whichever app handles that scheme performs the download. A failure, such
                        // as no matching app, is only logged.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(INTENT_ACTION, uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            // 移除系统注入的JavaScript接口
            if (Build.VERSION.SDK_INT >= 11) {
                // These run in the constructor, so the bridges are gone before onCreateMethod
                // calls loadUrl.
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }

            WebSettings settings = this.getSettings();

            //获取网络连接管理对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //根据是否有活动网络判断网络是否连接
            if(connectivityManager.getActiveNetworkInfo() == null) {
                // 无网络，有缓存则加载缓存
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                // 有网络，按默认策略加载
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }

            // 公参设置
            String newSdkVersion = "";
            // A missing config or any failure leaves the version empty. The UA then ends with the
            // marker text and a trailing slash.
            try {
                if (SlugConfig.getInstance() != null) {
                    newSdkVersion = SlugConfig.getInstance().getSdkVersion();
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            settings.setUserAgentString(settings.getUserAgentString() + USER_AGENT_NEWEST + USER_AGENT + newSdkVersion);

            // 设置支持JavaScript
            settings.setJavaScriptEnabled(true);
            // 不支持file协议，不允许访问文件数据
            settings.setAllowFileAccess(false);
            // 使页面自适应屏幕大小
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 设置支持缩放
            settings.setSupportZoom(true);
            // 设置是否使用画面缩放按钮
            settings.setBuiltInZoomControls(true);
            // 默认适应屏幕
            settings.setUseWideViewPort(true);
            // 关闭多窗口
            settings.setSupportMultipleWindows(false);
            if (Build.VERSION.SDK_INT >= 11) {
                // 去掉放大缩小按钮
                settings.setDisplayZoomControls(false);
            }
            // 大视野
            settings.setLoadWithOverviewMode(true);
            // 开启webView中缓存
            settings.setAppCacheEnabled(true);
            // 开启webView中数据库
            settings.setDatabaseEnabled(true );
            // 启用DOM存储 API
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            // The app cache has no size limit (Long.MAX_VALUE). The app cache, database and
            // geolocation stores each get their own private app directory from getDir with mode 0.
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
            // 设置Application Caches缓存目录
            settings.setAppCachePath(context.getDir(DIR_APPCACHE, 0).getPath());
            // 设置数据库缓存路径
            settings.setDatabasePath(context.getDir(DIR_DATABASES, 0).getPath());
            // 设置地理位置信息缓存路径
            settings.setGeolocationDatabasePath(context.getDir(DIR_GEOLOCATION, 0).getPath());
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // 提高渲染的优先级
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // 关闭保存密码
            settings.setSavePassword(false);

            // Debugging of page contents is turned on only in test builds on API 19+. It is a
            // process-wide static switch, not a setting of this view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlugConfig.isTest) {
                // sdk中设置webview debug模式
                WebView.setWebContentsDebuggingEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // https页面只按浏览器的兼容模式加载http资源(图片、媒体), 不加载http脚本
                settings.setMixedContentMode(2);
            }

            CookieSyncManager.createInstance(context);  //Create a singleton CookieSyncManager within a context
            CookieSyncManager.getInstance().sync(); // sync the existing cookies
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 判断权限，有权限或api 29以上直接保存，否则提示打开存储权限
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void requestPermission() {
        try {
            // Below API 29 the write permission must already be granted, or the user only gets a
            // toast saying where to enable it. From API 29 the task writes to the app-specific
            // external directory, so no check is made.
            if (Build.VERSION.SDK_INT < 29
                    && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ctx, TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_SHORT).show();
            } else {
                // 执行保存图片的方法
                new SaveImage().execute(imgUrl);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 长按网页图片时弹出保存菜单
     * Android 10以下的小米设备不弹出菜单
     */
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            // Below Android 10, devices whose Build.MANUFACTURER matches this name (ignoring case)
            // get no menu at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                return;
            }

            // One listener serves both items. Only the save item, matched by its title text,
            // starts saving and returns true. The cancel item returns false and the menu closes as
            // usual.
            MenuItem.OnMenuItemClickListener handler =  new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle() != null && MENU_ITEMTITLE.equals(item.getTitle().toString())) {
                        //检查存储权限，有权限直接保存
                        requestPermission();
                        return true;
                    }
                    return false;
                }
            };

            // The hit test describes the element under the last touch. Only plain images and
            // linked images get a menu; links and text get none.
            if (v instanceof WebView) {
                WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                if (null == result)
                    return;
                int type = result.getType();
                // For these two types getExtra holds the image source URL. It is kept in imgUrl
                // because saving runs later, when the user picks an item.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    //获取图片的URL
                    imgUrl = result.getExtra();
                    menu.setHeaderTitle(HEADER_TITLE);
                    menu.add(0, v.getId(), 0, MENU_ITEMTITLE).setOnMenuItemClickListener(handler);
                    menu.add(0, v.getId() + v.getId(), 1, HEADER_CANCEL).setOnMenuItemClickListener(handler);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first grant result decides whether the stored imgUrl is saved or the no-permission
        // toast is shown. An empty result array, which the platform sends when a request is
        // interrupted, counts as denial.
        if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 保存的方法
                    new SaveImage().execute(imgUrl);
                } else {
                    Toast.makeText(ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

    }

    //Background Async Task to download and save image
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class SaveImage extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread. It returns toast text instead of throwing, so onPostExecute
         * always has a message to show.
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                // args[0] is imgUrl. A null or unparseable URL throws here and ends with the
                // generic failure text.
                URL url = new URL(args[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept","*/*");
                // Connect and read timeouts are 10 s and 40 s. Exceeding either throws into the
                // catch below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(40000);
                InputStream input = connection.getInputStream();
                // decodeStream returns null for bytes that are not a decodable image, such as an
                // HTML error page. That case is reported as a save failure.
                Bitmap image = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                if (image == null) {
                    return "存储图像失败";
                }

                // 存储目录
                File rootPath;
                if (Build.VERSION.SDK_INT < 29) {
                    rootPath = Environment.getExternalStorageDirectory();
                } else {
                    // api 29以上使用应用专属外部目录
                    rootPath = ctx.getExternalFilesDir(null);
                }

                // 在根目录下创建文件夹
                File mediaStorage = new File(rootPath, "IngameBrowser");
                // 创建存储目录
                if (!mediaStorage.exists() && !mediaStorage.mkdir()) {
                    return "创建存储路径失败";
                }
                // 生成文件名
                String name = System.currentTimeMillis() + ".jpg";

                // 在这个文件夹下面创建文件
                File file = new File(mediaStorage, name);
                // 最后通过Bitmap的compress方法保存图片
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting, applied whatever format the source
                // image had.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                String imagePath = file.getAbsolutePath();
                // 安卓10以后需要插入图库
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10+ the saved file is also inserted into the shared image
                    // collection under the file name.
                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), imagePath, name, null);
                }
                // 发送通知更新相册数据
                ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
                return "存储图像成功";
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            return "存储图像失败";
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                // Runs on the UI thread after doInBackground returns. The toast uses the
                // application context.
                Toast.makeText(ctx.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

}
