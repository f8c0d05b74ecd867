/*
 * Chooses how node and script data reach callers. The default strategy loads both from the context
 * on each call. The sync strategy starts both downloads when it is built and makes each getter
 * block until its download reports ready or a shared 14-second timer forces the flag. Listener
 * callbacks and the timer thread write the volatile flags, and the getters poll them every 100 ms
 * before reading through the handles kept from the requests.
 */
package accel.sdk.common.api;

import android.util.Log;

import androidx.annotation.NonNull;

import accel.sdk.core.Logger;
import ifd.dod.dod.thread.ThreadPools;

public class AccelDataStrategies {

    /**
     * Picks the blocking strategy when requestDataInSync is true, and the load-on-demand one
     * otherwise.
     */
    @NonNull
    public static DataProvideStrategy createStrategy(boolean requestDataInSync, @NonNull AccelContext context) {
        return requestDataInSync ? new SyncDataStrategy(context) : new DefaultDataStrategy(context);
    }

    /**
     * Does no waiting: each getter asks the context to load its data at the moment it is called.
     */
    private static class DefaultDataStrategy extends DataProvideStrategy {

        DefaultDataStrategy(@NonNull AccelContext context) {
            super(context);
            Log.d("AccelData", "create : DefaultAccelDataProvideStrategy");
        }

        @Override
        public AccelNodes.NodeData getNodeInfo() {
            return context.loadNodeData();
        }

        @Override
        public byte[] getScriptInfo() {
            return context.loadScriptData();
        }

    }

    /**
     * 同步模式：构造时开始下载脚本和节点数据，取数据时一直等到下载完成或超时。
     */
    private static class SyncDataStrategy extends DataProvideStrategy {

        /**
         * One flag per download. It is volatile so a value set on a listener or timer thread is
         * seen by the thread polling in waitReady.
         */
        private static class ReadySignal {
            private volatile boolean ready = false;

            private void markReady() {
                this.ready = true;
            }
        }

        /**
         * The handles returned by the requests are kept so the getters can later read the
         * downloaded data through the context.
         */
        private final ScriptHandle scriptHandle;
        private final AccelNodes nodeHandle;
        private final ReadySignal scriptSignal = new ReadySignal();
        private final ReadySignal nodeSignal = new ReadySignal();

        SyncDataStrategy(@NonNull AccelContext context) {
            super(context);
            Log.d("AccelData", "create : SyncAccelDataProvideStrategy");

            // Both downloads are requested in the constructor, so they run in parallel from the
            // moment the strategy exists rather than when the data is first asked for.
            this.scriptHandle = context.requestScript(new DataRequest.OnReadyListener() {
                @Override
                public void onReady() {
                    SyncDataStrategy.this.scriptSignal.markReady();
                    Log.d("AccelData", "Sync data strategy, script info downloading completed, set data ready");
                }
            });
            Log.d("AccelData", "Sync data strategy, start script info download");

            this.nodeHandle = context.requestNodes(new DataRequest.OnReadyListener() {
                @Override
                public void onReady() {
                    SyncDataStrategy.this.nodeSignal.markReady();
                    Log.d("AccelData", "SyncAccelDataProvideStrategy, node info downloading completed, set data ready");
                }
            });
            Log.d("AccelData", "SyncAccelDataProvideStrategy, start node info download");

            // The timer runs on the shared pool. If its sleep is interrupted it marks both signals
            // at once, releasing waiters before the 14 seconds are up.
            ThreadPools.runAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 14 秒超时，意味着 accel info 和 node info 并行下载的等待时间也是不超过 14 秒。
                        Thread.sleep(14 * 1000L);
                    } catch (InterruptedException ignored) {
                        Log.d("AccelData", "Sync data strategy, wait for timeout, sleep interrupted");
                    }
                    // After the timeout both flags end up true, so a getter stops waiting even if
                    // its download never reported ready.
                    SyncDataStrategy.this.markTimedOut(scriptSignal, "script");
                    SyncDataStrategy.this.markTimedOut(nodeSignal, "accel nodes");
                }
            });
            Log.d("AccelData", "Sync data strategy, start timer");
        }

        /**
         * Loops until the flag is set. An interrupt only logs and keeps waiting, so the wait ends
         * solely through a listener or the timer.
         */
        private static void waitReady(@NonNull ReadySignal readySignal) {
            while (!readySignal.ready) {
                try {
                    Log.d("AccelData", "Sync data strategy, wait for data, sleep for 100 ms");
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    Log.d("AccelData", "Sync data strategy, SyncPortalInfoSignal, sleep interrupted");
                }
            }
        }

        /**
         * Returns early for a signal its listener already set, so a download that reported ready
         * in time logs no timeout message.
         */
        private void markTimedOut(ReadySignal signal, String content) {
            if (signal.ready) {
                return;
            }
            signal.markReady();
            String message = String.format("Sync data strategy, wait for %s download, timeout, set data ready", content);
            Logger.log("AccelData", message);
        }

        @Override
        public AccelNodes.NodeData getNodeInfo() {
            Log.d("AccelData", "SyncAccelDataProvideStrategy, get node info, wait for data");
            waitReady(this.nodeSignal);
            Log.d("AccelData", "SyncAccelDataProvideStrategy, node info waiting finished, return data");
            // Runs after either a real ready or a timeout, so the data read through the handle may
            // be from an unfinished download.
            return context.getNodeData(nodeHandle);
        }

        @Override
        public byte[] getScriptInfo() {
            Log.d("AccelData", "Sync data strategy, get script info, wait for data");
            waitReady(this.scriptSignal);
            Log.d("AccelData", "Sync data strategy, script info waiting finished, return data");
            return context.getScriptData(scriptHandle);
        }
    }
}
