/*
 * Drives a host FragmentActivity that shows one robot session. onCreate reads the Session from the
 * launch intent and builds its SessionBusiness. It then forces the window layout and orientation,
 * shows the business, registers a receiver for the close broadcast, and records the activity and
 * business in AppContexts and LifeCycle. The close broadcast and onDestroy both go through
 * closePage, which finishes the activity at most once, tracked by isDestroyed. Other callbacks
 * rely on business having been set by onCreate.
 */
package com.tencent.grobot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.proxy.ActivityProxyBase;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.PatchUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.ref.WeakReference;

public class CoreActivityImpl extends ActivityProxyBase {
    private static final String TAG = "CoreActivityImpl";

    private static final String ARGS_TYPE = "args_type";
    private static final String ARGS_MODULE = "args_module";

    private final FragmentActivity activity;
    private SessionBusiness<?> business = null;
    /**
     * Set once closePage has finished the page, so later close requests are ignored.
     */
    private boolean isDestroyed = false;
    private TerminalBroadcastReceiver terminalBroadcastReceiver;

    public CoreActivityImpl(FragmentActivity sourceActivity) {
        activity = sourceActivity;
    }

    /**
     * There are three cases. With no business, the page finishes and tears down the keyboard, the
     * native listener and GRobotManager. With a business whose module name matches, it finishes
     * without animation and cleans the session. Otherwise, for example a close for module "a"
     * while showing "b", it returns without marking the page destroyed, so a later matching close
     * still works.
     */
    private void closePage(String moduleName) {
        if (isDestroyed) {
            return;
        }
        if (business == null) {
            activity.finish();
            FuncUtils.hideSoftkeyboard();
            NativeManager.getInstance().releaseKeyBoardListener();
            GRobotManager.onDestroy();
        } else if (business.session().moduleName().equals(moduleName)) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
            business.cleanSession();
        } else {
            return;
        }
        isDestroyed = true;
    }

    @NonNull
    public static Intent getCloseIntent(Context context, String module) {
        // Builds an implicit broadcast for the close action; closePage uses the module extra to
        // decide which page closes.
        Intent intent = new Intent(Const.BROADCAST_ACTION_CLOSE);
        intent.putExtra(ARGS_MODULE, module);
        return intent;
    }

    @NonNull
    public static Intent getOpenIntent(Context context, Session session) {
        // The Session travels as a Parcelable extra and is read back in onCreate under the same
        // key.
        Intent intent = new Intent(context, CoreActivity.class);
        intent.putExtra(ARGS_TYPE, session);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    private void setActivityFocusHighlight() {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        setFocusHighlight(viewGroup);
    }

    /**
     * Walks the view tree recursively; the highlight switch exists only from Android O, so on
     * older versions the walk changes nothing.
     */
    private void setFocusHighlight(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vGroup.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < vGroup.getChildCount(); i++) {
                View child = vGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setFocusHighlight(child); // 递归遍历
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        child.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    private void setOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    private void viewInitOnCreated() {
        FuncUtils.noFocus(activity);
        FuncUtils.hideVirtualNavigation(activity);
        setActivityFocusHighlight();

        JNIManager.onGRobotShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When the fallback H5 page returns, this page is closed too.
            case Const.FALLBACK_H5_URL_OPEN_REQUEST_CODE:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the host the business consumed the back press; false lets the host
        // handle it normally.
        if (business != null && business.onBackPressed(activity)) {
            TLog.d(TAG, "onBackPressed no finish");
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the session's orientation on every configuration change, using the business
        // set in onCreate.
        setOrientation(business.session().isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = activity.getIntent();
        // The class loader must be set before the extra is read so the Session class can be
        // unparcelled.
        intent.setExtrasClassLoader(PatchUtils.getSafePatchedClassLoader(activity.getBaseContext()));
        final Session session = intent.getParcelableExtra(ARGS_TYPE);
        // With no session the activity finishes and returns early, leaving business null, so
        // onDestroy does nothing.
        if (session == null) {
            TLog.d(TAG, "onCreate no session.");
            activity.finish();
            return;
        } else {
            business = Sessions.newBusiness(session);
            business.updateThisToCurrentIfPossible();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 侧面应用显示缺口需要
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(layoutParams);
        }
        FuncUtils.hideVirtualNavigation(activity);
        // An orientation already locked to the matching fixed value is kept; otherwise the sensor
        // variant is requested, so an unspecified request in a landscape session becomes sensor
        // landscape.
        if (session.isLandscape()) {
            // 当前方向不为横屏
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            // 当前方向不为竖屏
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        // A failed show finishes the activity, but setup continues, so the receiver and
        // registrations below still happen and onDestroy undoes them.
        boolean result = business.show(activity);
        if (!result) {
            activity.finish();
        }
        viewInitOnCreated();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.BROADCAST_ACTION_CLOSE);
        terminalBroadcastReceiver = new TerminalBroadcastReceiver(this);
        // From Android 13 the receiver is registered with an explicit export flag; older versions
        // use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(terminalBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(terminalBroadcastReceiver, filter);
        }
        // Slot 2 is cleared again in onDestroy.
        AppContexts.put(2, activity);
        LifeCycle.put(business);
    }

    @Override
    public void onDestroy() {
        if (business != null) {
            if (terminalBroadcastReceiver != null) {
                // Unregisters first so no close broadcast reaches closePage during teardown.
                // closePage then runs with the page's own module name and takes its matching
                // branch unless the page is already closed.
                activity.unregisterReceiver(terminalBroadcastReceiver);
            }
            AppContexts.delete(2);
            LifeCycle.remove(business);
            closePage(business.session().moduleName());
        }
    }

    @Override
    public void onPause() {
        LifeCycle.pause(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Each resume hides the soft keyboard and the navigation bar again before LifeCycle
        // resumes.
        FuncUtils.hideSoftkeyboard();
        FuncUtils.hideVirtualNavigation(activity);
        LifeCycle.resume(false);
    }

    private static final class TerminalBroadcastReceiver extends BroadcastReceiver {

        /**
         * Held weakly so the registered receiver does not keep this impl alive.
         */
        final WeakReference<CoreActivityImpl> implPtr;

        public TerminalBroadcastReceiver(CoreActivityImpl impl) {
            implPtr = new WeakReference<>(impl);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CoreActivityImpl impl = implPtr.get();
            String action = intent.getAction();
            String closeModule = intent.getStringExtra(ARGS_MODULE);
            // Only the close action acts, and only while the impl is still reachable; closePage
            // decides by module name.
            if (impl != null && Const.BROADCAST_ACTION_CLOSE.equals(action)) {
                TLog.d(TAG, "receive terminal broadcast, module=" + closeModule);
                impl.closePage(closeModule);
            }
        }
    }

}
