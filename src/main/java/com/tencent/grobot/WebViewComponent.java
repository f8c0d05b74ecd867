/*
 * Builds a view hierarchy that hosts a web view with a close icon, and serves as the controller
 * that page script reaches through GalateaJsInterface. The constructor prepares WebViews for this
 * process, inflates the layout and the embedded web view, then applies an optional background
 * colour. Only after that can callers attach a listener with setOnWebViewListener and call
 * loadUrl. The listener is the single outlet for events: creation, a load request, and close
 * requests from either the close icon or closeWebView. The root view is inflated without a parent,
 * and the caller places it.
 */
package com.tencent.grobot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.ImageView;

import com.tencent.grobot.common.GalateaJsInterface;
import com.tencent.grobot.common.IWebViewController;
import com.tencent.grobot.common.PatchUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.system.Screens;
import com.tencent.grobot.ui.AutoSetInputMethodView;
import com.tencent.grobot.webview.NBWebViewBase;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.utils.TLog;

public class WebViewComponent implements View.OnSystemUiVisibilityChangeListener, IWebViewController{
    private static final String TAG = "IsolateWebViewComponent";
    private Context context;
    private View rootView;
    private NBWebViewBase webView;
    /**
     * Null until setOnWebViewListener is called; every callback site checks for null, so events
     * raised before registration are dropped.
     */
    private OnWebViewListener listener;
    private ImageView ivClose;

    /**
     * Both flags are fixed at construction and read only in initView, which is why the constructor
     * assigns them before calling initView.
     */
    private final boolean hasNavigationBar;
    private final boolean adjustSoftInputMode;

    public WebViewComponent(Context context, boolean hasNavigationBar, Integer bgColor, boolean adjustSoftInputMode) {
        this.context = context;
        this.hasNavigationBar = hasNavigationBar;
        this.adjustSoftInputMode = adjustSoftInputMode;
        // Called before initView, which is where the web view is inflated.
        WebViews.initFromOtherProcess(context);
        initView();
        // A null bgColor keeps the web view's default background; the colour can only be applied
        // after initView has created webView.
        if (bgColor != null) {
            this.webView.bgColor(bgColor);
        }
    }

    private void initView() {
        int layoutId = hasNavigationBar ? R.layout.act_isolate_webview : R.layout.act_isolate_webview_no_navigation;
        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // container that receives getRootView decides its size.
        rootView = LayoutInflater.from(this.context).inflate(layoutId, null);
        if (adjustSoftInputMode) {
            // A zero-size AutoSetInputMethodView is inserted at index 0 of the root, which must be
            // a ViewGroup for this cast, so it is drawn first and takes no space.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
            ((ViewGroup) rootView).addView(new AutoSetInputMethodView(context), 0, lp);
        }
        ViewStub wb = rootView.findViewById(R.id.wb);
        // The stub inflates through the inflater from PatchUtils rather than the context's default
        // one.
        wb.setLayoutInflater(PatchUtils.getPatchClassLayoutInflater(context));
        // Either layout must have an NBWebViewBase as its root, since the result of inflate is
        // cast to that type.
        wb.setLayoutResource(WebViews.supportTbs() ? R.layout.tbs_webview : R.layout.embed_webview);
        webView = (NBWebViewBase) wb.inflate();
        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        // GalateaJsInterface receives this object as its IWebViewController, which is how script
        // reaches closeWebView, showCloseIcon and callJs.
        webView.addJavascriptInterface(new GalateaJsInterface(this), GalateaJsInterface.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener removes itself after its first call, so the close icon is repositioned
            // only once, and it still returns the view's default inset handling.
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    relayoutCloseView();
                    rootView.setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * When Screens reports a notch, leftMargin becomes dip2px(10 + notch[0]), or dip2px(10 +
     * notch[2]) when notch[0] is 0; for example, notch[0] = 30 gives dip2px(40). If both entries
     * are 0, the existing margin is kept.
     */
    private void relayoutCloseView() {
        if (Screens.isNotch()) {
            int[] notch = Screens.notchSizeCompat();
            if (ivClose != null && (notch[0] != 0 || notch[2] != 0)) {
                ViewGroup.MarginLayoutParams ivCloseLayoutParam = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
                if (notch[0] != 0) {
                    ivCloseLayoutParam.leftMargin = ViewUtils.dip2px(context, 10 + notch[0]);
                } else {
                    ivCloseLayoutParam.leftMargin = ViewUtils.dip2px(context, 10 + notch[2]);
                }

                ivClose.setLayoutParams(ivCloseLayoutParam);
                ivClose.requestLayout();
            }
        }
    }

    @Override
    public void callJs(String script) {
        if (webView != null) {
            webView.callJs(script);
        }
    }

    /**
     * Closes nothing itself; it fires the same listener callback as the close icon, so the host
     * handles both paths the same way.
     */
    @Override // IWebViewController
    public void closeWebView() {
        if (listener != null) {
            listener.onCloseClicked();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    public View getRootView() {
        return rootView;
    }

    public NBWebViewBase getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "loadUrl: url is empty");
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
        if (listener != null) {
            listener.onWebViewLoaded();
        }
    }

    /**
     * Calls onWebViewCreated at once with this component, so registration is the moment the
     * listener learns of the web view; passing null silences later events.
     */
    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onWebViewCreated(this);
        }
    }

    @Override
    public void showCloseIcon(boolean show) {
        if (ivClose != null) {
            // INVISIBLE keeps the icon's space in the layout. tv_close then copies ivClose's
            // visibility, so both layouts are expected to contain a view with that id.
            ivClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.tv_close).setVisibility(ivClose.getVisibility());
        }
    }

    /**
     * onWebViewCreated fires from setOnWebViewListener, onWebViewLoaded from loadUrl, and
     * onCloseClicked from either the close icon or closeWebView.
     */
    public interface OnWebViewListener {
        void onWebViewCreated(WebViewComponent webViewComponent);
        void onWebViewLoaded();
        void onCloseClicked();
    }
}
