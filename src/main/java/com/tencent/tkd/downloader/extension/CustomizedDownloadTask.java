/*
 * Lets a custom download task plug into the scheduler through the runner interface. Each instance
 * owns one inner runner. The scheduler drives that runner with setCallback, start, pause and
 * destroy, which forward to the subclass hooks after recording the pause reason. Subclasses report
 * results through setDownloadStatus, which turns the PAUSE, DELETE, FAILED and COMPLETE statuses
 * into calls on whatever callback is bound at that moment.
 */
package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.NotProguard;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.IDownloadRunner;

@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {

    private static final String TAG = "TKD_DOWN::CDownTask";

    public CustomizedDownloadTask(DownloadTask source) {
        super(source);
    }

    /**
     * Created once with the task, so every getDownloadRunner call returns the same runner, and the
     * callbacks below always pass that instance.
     */
    private final IDownloadRunner mRunner = new TaskRunner();

    @Override
    public IDownloadRunner getDownloadRunner() {
        return mRunner;
    }

    /**
     * 当前任务被任务调度器处理（绑定）
     */
    protected void onBindToScheduler() {
    }

    /**
     * 当前任务被任务调度器取消处理（解绑定）
     */
    protected void unBindToScheduler() {
    }

    /**
     * 真正执行下载操作的接口
     */
    public abstract void doRealStart();

    /**
     * 真正停止已开始下载的任务
     */
    public abstract void doRealPause(PauseReason reason);

    @Override
    public void setDownloadStatus(DownloadStatus downloadStatus) {
        super.setDownloadStatus(downloadStatus);

        // The cast holds because mRunner is always a TaskRunner. The callback is null before
        // binding and after destroy; the status is still stored, but nothing is reported.
        final IDownloadRunner.Callback callback = ((TaskRunner) mRunner).callback;
        if (callback != null) {
            // PAUSE and DELETE both report as a pause, carrying the reason set by the last pause()
            // call, or NONE after start(). Any other status stores the value without a callback.
            if (downloadStatus == DownloadStatus.PAUSE ||
                    downloadStatus == DownloadStatus.DELETE) {
                callback.onRunnerPause(mRunner, this, getPauseReason());
            } else if (downloadStatus == DownloadStatus.FAILED) {
                callback.onRunnerFailed(mRunner, this, getErrorDetail());
            } else if (downloadStatus == DownloadStatus.COMPLETE) {
                callback.onRunnerOk(mRunner, this);
            }
        }

    }

    final class TaskRunner implements IDownloadRunner {

        IDownloadRunner.Callback callback;

        @Override
        public DownloadTask getDownloadTask() {
            return CustomizedDownloadTask.this;
        }

        @Override
        public void setCallback(final IDownloadRunner.Callback callback) {
            // The callback is stored before onBindToScheduler, so a status change the hook
            // triggers already reaches the scheduler.
            this.callback = callback;
            onBindToScheduler();
        }

        @Override
        public void start() {
            // Resets the reason so a later PAUSE status does not carry the reason from an earlier
            // pause.
            setPauseReason(PauseReason.NONE);
            doRealStart();
        }

        @Override
        public void pause(final PauseReason reason) {
            // Recorded before doRealPause, so a PAUSE status set synchronously inside it reports
            // this reason.
            setPauseReason(reason);
            doRealPause(reason);
        }

        @Override
        public void destroy() {
            // Cleared before unBindToScheduler, so status changes made during unbinding are not
            // reported.
            callback = null;
            unBindToScheduler();
        }

    }

}
