/*
 * Bound Android service that hands out an IMultiProcessService binder, so other processes can
 * route log lines into GRobot.printLog in this service's process.
 */
package com.tencent.grobot.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.tencent.grobot.api.GRobot;

public class MultiProcessService extends Service {
    /**
     * Remote calls arrive on a Binder thread and are passed straight to GRobot.printLog; the same
     * Stub is returned for every bind.
     */
    private final IMultiProcessService.Stub mBinder = new IMultiProcessService.Stub() {
        @Override
        public void printLog(int level, String tag, String message) throws RemoteException {
            GRobot.printLog(level, tag, message);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
