/*
 * Keeps one process-wide helper that binds to MultiProcessService and sends GlobalUtil's log
 * messages to that service through printLog. Binding is asynchronous. Until onServiceConnected
 * runs, and after a disconnect or a failed call, each message is printed to local logcat instead.
 * destroyInstance unbinds and clears the singleton, and the next getInstance creates a new helper
 * that binds again.
 */
package com.tencent.grobot.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.grobot.api.service.IMultiProcessService;
import com.tencent.grobot.api.service.MultiProcessService;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.LogInterface;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.ref.WeakReference;

public class MultiProcessHelper {
    /**
     * Volatile so that the double-checked locking in getInstance and destroyInstance sees a fully
     * built helper without taking the lock on every call.
     */
    private static volatile MultiProcessHelper instance = null;
    private static final String TAG = "MultiProcessProvider";
    private IMultiProcessService mService;
    private ServiceConnection mServiceConnection;
    /**
     * Weak so that the helper does not keep the host context alive. If the context has been
     * collected, startService binds nothing and unbindService skips the unbind.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);

    public static void destroyInstance() {
        if (instance != null) {
            synchronized (MultiProcessHelper.class) {
                if (instance != null) {
                    instance.unbindService();
                    instance = null;
                }
            }
        }
    }

    public static MultiProcessHelper getInstance() {
        if (instance == null) {
            synchronized (MultiProcessHelper.class) {
                if (instance == null) {
                    instance = new MultiProcessHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The log interface is installed even when binding fails, since logToMainProcess falls back to
     * logcat.
     */
    private MultiProcessHelper() {
        Log.i(TAG, "constructor, start log service");
        this.mContext = new WeakReference<>(AppContexts.host());
        startService();
        GlobalUtil.getInstance().setLogInterface("", new LogInterface() {
            @Override
            public void v(String tag, String msg) {
                logToMainProcess(Log.VERBOSE, tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                logToMainProcess(Log.DEBUG, tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                logToMainProcess(Log.INFO, tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                logToMainProcess(Log.WARN, tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                logToMainProcess(Log.ERROR, tag, msg);
            }
        });
    }

    private boolean startService() {
        TLog.d(TAG, "tryGetPatchPath");
        Context context = this.mContext.get();
        if (context == null) {
            TLog.e(TAG, "tryGetPatchPath with null context");
            return false;
        }
        Intent intent = new Intent(context, MultiProcessService.class);
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns null for a null binder. The field then stays null and
                // messages keep going to logcat.
                mService = IMultiProcessService.Stub.asInterface(service);
                if (mService == null) {
                    TLog.e(TAG, "service is null");
                }
                TLog.i(TAG, "service connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                TLog.e(TAG, "service disconnected");
            }
        };
        // The constructor ignores the returned result.
        return context.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        if (this.mServiceConnection != null) {
            Context context = this.mContext.get();
            // Errors are logged instead of thrown, for example when unbinding a connection that
            // was never bound. The fields are cleared in finally in every case, so the helper does
            // not keep using an old binder.
            try {
                if (context != null) {
                    context.unbindService(this.mServiceConnection);
                    Log.d(TAG, "Service unbound successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error unbinding service", e);
            } finally {
                this.mServiceConnection = null;
                this.mService = null;
            }
        }
    }

    public void logToMainProcess(int logLevel, String tag, String msg) {
        // Read once into a local variable so that a disconnect nulling the field between the check
        // and the call cannot cause a NullPointerException.
        IMultiProcessService service = this.mService;
        if (service != null) {
            try {
                service.printLog(logLevel, tag, msg);
            } catch (RemoteException e) {
                // A failing remote call falls back to local logcat with the same level, tag and
                // message.
                Log.println(logLevel, tag, msg);
            }
            return;
        }
        Log.println(logLevel, tag, msg);
    }
}
