/*
 * Exposes the web view frame to Hippy scripts under the name SlugSDKWebview. Hippy calls
 * createViewImpl to build each frame, the url prop to load a page, and the two dispatchFunction
 * overloads for commands. createViewImpl unwraps the Hippy instance context to find its base
 * activity and keeps it in a field that later views share. The overload without a promise handles
 * loadUrl and goBack and sends no reply. The promise overload answers canGoBack and
 * evaluateJavaScript and resolves 0 for any other name.
 */
package com.tencent.slugsdk.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.ValueCallback;

@HippyController(name = "SlugSDKWebview")
public class SlugSDKWebviewController extends HippyViewController<SlugSDKWebview> {
  /**
   * Replaced on each createViewImpl call whose context wraps an activity; otherwise the value from
   * an earlier call, or null, is passed to the new frame.
   */
  private Activity activity;
  private final String TAG = "SlugSDKWebviewController";

  /**
   * Runs whenever the script sets the url prop, and the value goes straight to loadUrl without
   * checks.
   */
  @HippyControllerProps(name = "url", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
  public void setUrl(SlugSDKWebview webview, String url) {
    try {
      SlugLog.i(TAG, "start setUrl:" + url);
      webview.getNewestWebView().loadUrl(url);
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }


  @Override
  protected SlugSDKWebview createViewImpl(Context context) {
    try {
      if (context instanceof HippyInstanceContext) {
        HippyInstanceContext hippyInstanceContext = (HippyInstanceContext) context;
        // Only a HippyInstanceContext whose base context is an Activity updates the field; both
        // other branches just log and go on to build the frame.
        if (hippyInstanceContext.getBaseContext() instanceof Activity) {
          activity = (Activity) hippyInstanceContext.getBaseContext();
        } else {
          SlugLog.e(TAG, "hippyContext is not activity");
        }
      } else {
        SlugLog.e(TAG, "context is not hippyContext");
      }
      SlugLog.i(TAG, "start createViewImpl, activity:" + activity);
      return new SlugSDKWebview(context, activity);
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
    return null;
  }


  @Override
  public void dispatchFunction(SlugSDKWebview webview, String functionName, HippyArray params) {
    super.dispatchFunction(webview, functionName, params);
    try {
      SlugLog.i(TAG, "start dispatchFunction");
      SlugLog.i(TAG, "functionName0:" + functionName);
      SlugLog.i(TAG, "params0:" + params.toString());
      switch (functionName) {
        case "loadUrl":
          // The URL is read from the first argument, and any further arguments are ignored.
          String url = params.getString(0);
          webview.getNewestWebView().loadUrl(url);
          break;
        case "goBack":
          // Going back is tried only when history exists, so on the first page the command just
          // logs.
          if (webview.getNewestWebView().canGoBack()) {
            webview.getNewestWebView().goBack();
          } else {
            SlugLog.i(TAG, "newest webview goBack , no history");
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }

  }

  @Override
  public void dispatchFunction(final SlugSDKWebview webview, String functionName, HippyArray params,
      final Promise promise) {
    super.dispatchFunction(webview, functionName, params, promise);
    SlugLog.i(TAG, "start dispatchFunction");
    SlugLog.i(TAG, "dispatchFunction functionName:" + functionName);
    SlugLog.i(TAG, "dispatchFunction params:" + params.toString());
    // Without a promise there is no one to answer, so none of the commands below runs.
    if (promise == null) {
      SlugLog.i(TAG, "dispatchFunction promise is null");
      return;
    }
    switch (functionName) {
      case "canGoBack":
        // The answer is the string "1" or "0", not a boolean.
        promise.resolve(webview.getNewestWebView().canGoBack() ? "1" : "0");
        break;
      case "evaluateJavaScript":
        String script = params.getString(0);
        // The script text gets a javascript: prefix before evaluation, and the promise resolves
        // later from the callback with the value the web view reports.
        webview.getNewestWebView().evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String s) {
            promise.resolve(s);
          }
        });
        break;
      default:
        // Unknown command names resolve with the number 0 instead of rejecting.
        promise.resolve(0);
        break;
    }
  }
}
