/*
 * Hosts a browser view inside a Hippy-managed frame. The constructor builds a white web view,
 * wraps it in a layout, gives it chrome and page clients, and adds the layout's view so it fills
 * the frame. The chrome client gets the notch height from the context and a callback that passes
 * page events to the activity's Hippy module loader. The controller reaches the web view later
 * through the getter. Touches go first to the frame's own handling and then to the gesture
 * dispatcher that Hippy installs.
 */
package com.tencent.slugsdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.SlugHippyActivity;
import com.tencent.slugsdk.newest.webview.SlugLayout;
import com.tencent.slugsdk.newest.webview.SlugWebChromeClient;
import com.tencent.slugsdk.newest.webview.SlugWebView;
import com.tencent.slugsdk.newest.webview.SlugWebViewClient;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONObject;

public class SlugSDKWebview extends FrameLayout implements HippyViewBase {
  /**
   * Set by Hippy through setGestureDispatcher and null until then, so onTouchEvent skips it while
   * it is unset.
   */
  private NativeGestureDispatcher mGestureDispatcher;
  private final String TAG = "SlugSDKWebview";
  //新版本webview
  private SlugWebView newestWebView;

  public NativeGestureDispatcher getGestureDispatcher() {
    return mGestureDispatcher;
  }

  public SlugWebView getNewestWebView() {
    try {
      SlugLog.i(TAG, "start getWebview");
      return newestWebView;
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
    return null;
  }

  public SlugSDKWebview(Context context, Activity activity) {
    // The frame and all its children are built on the activity; the context argument is used only
    // to read the notch height.
    super(activity);
    try {
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT);
      SlugLayout slugLayout = new SlugLayout(activity);
      //新版本
      newestWebView = new SlugWebView(activity);
      newestWebView.setBackgroundColor(SlugUtil.HextoColor("#ffffffff"));
      slugLayout.addViewForLayoutParams(newestWebView);
      SlugLog.i(TAG, "newVersion webview:" + newestWebView);
      SlugWebChromeClient slugWebChromeClient = new SlugWebChromeClient(activity, slugLayout,
          SlugNotchScreen.getNotchHeight(context));
      newestWebView.setWebChromeClient(slugWebChromeClient);
      newestWebView.setWebViewClient(new SlugWebViewClient(activity));

      // Page events reach Hippy only when the activity is a SlugHippyActivity; for any other
      // activity they are dropped without a log.
      slugWebChromeClient.hippyModule = new SlugWebChromeClient.HippyModuleCall() {
        @Override
        public void loadHippyModule(String eventName, JSONObject params) {
          if (activity instanceof SlugHippyActivity) {
            ((SlugHippyActivity) activity).loadHippyModule(eventName, params);
          }
        }
      };
      // MATCH_PARENT on both axes makes the wrapped layout fill this frame.
      addView(slugLayout.getView(), layoutParams);
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The dispatcher always sees the event, even when the frame already handled it, and the result
    // is true if either of them consumed it.
    boolean handled = super.onTouchEvent(event);
    if (mGestureDispatcher != null) {
      handled |= mGestureDispatcher.handleTouchEvent(event);
    }
    return handled;
  }

  @Override
  public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
    mGestureDispatcher = dispatcher;
  }

}
