/*
 * Shows a full-screen, focusable popup over an activity, hosting an NBBaseContainer built from a
 * Session's URL, md5, module id, params and debug flags. The constructor only builds the container
 * and sets up the popup. show() displays it over the decor view, puts the optional SessionBusiness
 * into LifeCycle and registers a configuration-change receiver on the activity. Teardown runs the
 * other way: dismiss() unregisters the receiver, then the dismiss listener runs cleanup(), which
 * unbinds the business object and calls its cleanSession(). Container monitor events with codes
 * 1000 to 1999 are forwarded to native code.
 */
package com.tencent.grobot.biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBStartupInfo;
import com.tencent.up.nb.core.utils.TLog;

public class GRobotPopupWindow extends PopupWindow {

    private static final String TAG = "GRobotPopupWindow";

    /**
     * Created once in the constructor and used as the popup's content view; it also carries the
     * business object as userData and coreListener.
     */
    private NBBaseContainer container;
    /**
     * Optional; it is put into LifeCycle only if it was set before show(), and it is cleaned on
     * dismissal.
     */
    private SessionBusiness sessionBusiness;
    private BroadcastReceiver configChangeReceiver;
    /**
     * Tracks whether configChangeReceiver is currently registered with the activity. This lets
     * register and unregister each be called repeatedly without registering twice or unregistering
     * a receiver that is not registered.
     */
    private boolean isReceiverRegistered = false;

    private Activity activity;

    public GRobotPopupWindow(@NonNull Activity activity,
            @NonNull Session session,
            @NonNull String url,
            @NonNull String md5) {
        super(activity);
        this.activity = activity;

        // Only XY sessions supply a debug mode; every other session starts the container with 0.
        int debugMode = 0;
        if (session instanceof XYBaseSession) {
            debugMode = ((XYBaseSession) session).debug();
        }

        NBStartupInfo info = new NBStartupInfo(
                url,
                md5,
                "",
                session.debugNB() ? "1" : "0",
                debugMode,
                session.moduleId(),
                session.params(),
                session.enableShakeReport()
        );

        this.container = NBBaseContainer.newInstance(activity, info);

        // On API levels older than 30, re-apply the activity's current system UI
        // visibility flags to the container when it is attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The flags are read once here, so flags the activity changes later are not carried
            // over to the container.
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View v) {
                    v.setSystemUiVisibility(systemUiVisibility);
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View v) {
                }
            });
        }
        // With no container background and a transparent popup background, only what the container
        // itself draws covers the activity.
        container.setBackground(null);

        // 设置tag
        container.setTag(session.moduleId());

        // 设置监控监听器
        container.setMonitorListener(new NBBaseContainer.HippyMonitorListener() {
            @Override
            public void onMonitor(int eventCode, String msg) {
                // Goes through the static filter, so for example 1500 is forwarded, with a null
                // message sent as "", while 999 and 2000 are dropped.
                handleMonitorEvent(eventCode, msg);
            }
        });

        setContentView(container);
        
        // Set size to MATCH_PARENT to fill the entire screen
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input, including back presses, away from the activity
        // underneath. Clipping is off, so the window may extend past the normal screen bounds.
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after dismissal through the overridden dismiss(), which has already
                // unregistered the receiver. The unregister call inside cleanup() is then a no-op
                // because isReceiverRegistered is false.
                TLog.d(TAG, "PopupWindow dismissed");
                // Clean up resources
                cleanup();
            }
        });

        // Initialize configuration change receiver
        initConfigurationChangeReceiver();
    }

    /**
     * 清理资源
     */
    private void cleanup() {
        // Unregister configuration change receiver
        unregisterConfigurationChangeReceiver();
        
        // 清理容器的生命周期绑定
        if (container != null && container.userData instanceof SessionBusiness) {
            // Clearing userData pairs with show(), which sets it again, so a popup shown again
            // after dismissal rejoins LifeCycle.
            LifeCycle.remove((SessionBusiness) container.userData);
            container.userData = null;
        }
        
        // 清理session business
        if (sessionBusiness != null) {
            // The sessionBusiness field itself is not cleared, so cleanSession() runs again on
            // each later dismissal of the same popup.
            sessionBusiness.cleanSession();
        }
    }

    /**
     * 处理监控事件
     */
    public static void handleMonitorEvent(int eventCode, String msg) {
        // 只处理1000-2000范围内的事件码
        if (eventCode >= 1000 && eventCode < 2000) {
            // 调用JNI方法发送监控事件
            JNIManager.globalCallback(eventCode, msg != null ? msg : "");
        }
    }

    /**
     * Initialize configuration change receiver
     */
    private void initConfigurationChangeReceiver() {
        // The receiver is only created here; it starts receiving broadcasts once show() calls
        // registerConfigurationChangeReceiver().
        configChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                    TLog.d(TAG, "Configuration changed, updating PopupWindow size");
                    updateSize();
                }
            }
        };
    }

    /**
     * Update PopupWindow size when configuration changes
     */
    private void updateSize() {
        // Does nothing while the popup is hidden, so a broadcast that arrives after dismissal
        // starts is ignored.
        if (isShowing() && activity != null) {
            // Update to MATCH_PARENT to fill the entire screen
            update(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TLog.d(TAG, "PopupWindow size updated to MATCH_PARENT");
        }
    }

    @Override
    public void dismiss() {
        // Unregisters first, so no configuration broadcast reaches updateSize() during teardown.
        // The dismiss listener reached through super.dismiss() then finds the receiver already
        // gone.
        unregisterConfigurationChangeReceiver();
        super.dismiss();
        TLog.d(TAG, "PopupWindow dismissed");
    }

    public NBBaseContainer getContainer() {
        return container;
    }

    /**
     * Register configuration change receiver
     * Must be called after the receiver is initialized
     */
    public void registerConfigurationChangeReceiver() {
        TLog.d(TAG, "registerConfigurationChangeReceiver called - activity: " + (activity != null) +
               ", configChangeReceiver: " + (configChangeReceiver != null) +
               ", isReceiverRegistered: " + isReceiverRegistered);
               
        // All three conditions must hold; a repeated call while registered only logs a warning.
        if (activity != null && configChangeReceiver != null && !isReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
                activity.registerReceiver(configChangeReceiver, filter);
                isReceiverRegistered = true;
                TLog.d(TAG, "Configuration change receiver registered successfully");
            } catch (Exception e) {
                // The flag stays false on failure, so the next show() tries to register again.
                TLog.e(TAG, "Error registering configuration change receiver: " + e.getMessage());
            }
        } else {
            TLog.w(TAG, "Cannot register configuration change receiver - activity: " + (activity != null) + 
                   ", configChangeReceiver: " + (configChangeReceiver != null) + 
                   ", isReceiverRegistered: " + isReceiverRegistered);
        }
    }

    /**
     * Must be called before show() for the business object to enter LifeCycle. It becomes both
     * userData and coreListener of the container, and cleanup() later clears only userData.
     */
    public void setSessionBusiness(SessionBusiness sessionBusiness) {
        this.sessionBusiness = sessionBusiness;
        // 绑定业务对象到容器
        if (container != null) {
            container.userData = sessionBusiness;
            container.coreListener = sessionBusiness;
        }
    }

    public void show() {
        // Show PopupWindow over the activity's decor view
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Anchored at (0,0) with no gravity, so with MATCH_PARENT size it covers the whole
                // decor view.
                showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                JNIManager.onGRobotShow();
                if (sessionBusiness != null) {
                    // Set again for cleanup, which clears it at each dismissal.
                    container.userData = sessionBusiness;
                    LifeCycle.put(sessionBusiness);
                }
                // Register configuration change receiver after showing popup
                registerConfigurationChangeReceiver();
                TLog.d(TAG, "PopupWindow shown");
            }
        }
    }

    /**
     * Unregister configuration change receiver
     */
    public void unregisterConfigurationChangeReceiver() {
        // Only the flag decides whether to try. If the flag says registered but the system
        // disagrees, the IllegalArgumentException below resets it.
        if (activity != null && configChangeReceiver != null && isReceiverRegistered) {
            try {
                activity.unregisterReceiver(configChangeReceiver);
                isReceiverRegistered = false;
                TLog.d(TAG, "Configuration change receiver unregistered");
            } catch (IllegalArgumentException e) {
                TLog.e(TAG, "Error unregistering configuration change receiver: " + e.getMessage());
                // Receiver was not registered, just set flag to false
                isReceiverRegistered = false;
            }
        }
    }
}
