/*
 * Sends pull, download and load events for a resource through RDelivery, each on a first-report or
 * once-per-day schedule. Each public method loads the stored CoverityInfo for the resId and passes
 * that event kind's last taskId, version and time to checkIfCoveredReportNeed, which fires the
 * matching event callback or callbacks. The method then updates and saves the record only when an
 * event was due. The three kinds keep separate fields in the same stored record, so each kind is
 * throttled on its own.
 */
package com.tencent.rdelivery.reshub.coverityreport

import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.LogDebug
import org.json.JSONException
import java.util.Calendar

/**
 * 资源上报策略，不会每次都上报
 */
class CoverityReporter(val storage: IRStorage, val rDelivery: RDelivery?) {
    private val TAG = "CoverityReporter"
    /**
     * Codes without the "-s" suffix mark the first report of a taskId/version pair; codes with
     * "-s" mark the daily repeat.
     */
    private val EVENT_FIRST_PULL = "rn-pull"
    private val EVENT_FIRST_DOWNLOAD = "rn-download"
    private val EVENT_FIRST_LOAD = "rn-load"
    private val EVENT_DAILY_PULL = "rn-pull-s"
    private val EVENT_DAILY_DOWNLOAD = "rn-download-s"
    private val EVENT_DAILY_LOAD = "rn-load-s"
    private val KEY_TASK_ID = "task_id"
    private val KEY_RES_VERSION = "res_ver"

    /**
     * 当 taskId 和 version 变化时，需要进行首次上报
     * 当 taskId 和 version 没有变化时，如果保存的日期和当前日期不一致，需要进行每日上报
     */
    private fun checkIfCoveredReportNeed(
        taskId: String, version: Int,
        lastTaskId: String, lastVersion: Int, lastTimestamp: Long,
        firstReportFun: (String, Int) -> Unit, dailyReportFun: (String, Int) -> Unit
    ): Boolean {
        // Both flags start true, so a changed pair fires the first and the daily event in one
        // call. For example, stored ("a", 1) and incoming ("b", 1) send both rn-download and
        // rn-download-s.
        var needFirstReport = true
        var needDailyReport = true
        if (taskId == lastTaskId && version == lastVersion) {
            needFirstReport = false
            // 未记录过上报时间时不做每日上报
            if (lastTimestamp == 0L || isTimestampToday(lastTimestamp)) {
                // For an unchanged pair, a daily event is due only when a time was stored and it
                // falls on an earlier calendar day.
                needDailyReport = false
            }
        }
        if (needFirstReport) {
            firstReportFun(taskId, version)
        }

        if (needDailyReport) {
            dailyReportFun(taskId, version)
        }

        // Callers use this result to decide whether to persist, so an unchanged pair reported
        // today leaves storage untouched.
        return needFirstReport || needDailyReport
    }

    private fun eventReport(eventCode: String, taskId: String, version: Int) {
        // An empty taskId with version 0 sends nothing here, yet the caller still treats the
        // report as done and resets the record.
        if (taskId.isNotEmpty() || version != 0) {
            val map = mapOf(
                KEY_TASK_ID to taskId,
                KEY_RES_VERSION to version.toString()
            )
            // When rDelivery is null, no event is sent, but the log line runs and the caller still
            // records the report.
            rDelivery?.reportBusinessEvent(
                eventCode,
                map = map
            )
            LogDebug.i(TAG, "eventReport, Report event: $eventCode with params: $map")
        }
    }

    private fun isTimestampToday(timestamp: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = System.currentTimeMillis()
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = timestamp

        // Year and day-of-year are compared in the default Calendar time zone, so this tests the
        // local calendar day, not a 24-hour window. A report at 23:59 followed by a check at 00:01
        // the next day counts as a new day.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 资源下载上报
     */
    @Throws(JSONException::class)
    fun reportResDownloaded(resId: String, taskId: String, version: Int) {
        val coverityInfo = CoverityInfo.load(storage, resId)
        val needReport = checkIfCoveredReportNeed(taskId, version,
            coverityInfo.lastDownloadReportTaskId, coverityInfo.lastDownloadReportVersion,
            coverityInfo.lastDownloadReportTime,
            { _taskId, _version -> eventReport(EVENT_FIRST_DOWNLOAD, _taskId, _version) },
            { _taskId, _version -> eventReport(EVENT_DAILY_DOWNLOAD, _taskId, _version) })

        // 如果不需要上报，不需要更新本地存储信息
        if (!needReport) {
            return
        }

        if (taskId.isEmpty() && version == 0) {
            // taskId 为空且 version 为 0 时重置记录
            coverityInfo.reset()
        } else {
            // 记录本次上报信息
            coverityInfo.lastDownloadReportTaskId = taskId
            coverityInfo.lastDownloadReportVersion = version
            // The stored time is the moment of this report; later daily checks compare against it.
            coverityInfo.lastDownloadReportTime = System.currentTimeMillis()
        }

        // This point is reached only when an event was due, so the stored time always reflects the
        // last report that was sent or reset.
        CoverityInfo.save(storage, resId, coverityInfo)
    }

    /**
     * 资源加载上报
     */
    @Throws(JSONException::class)
    fun reportResLoaded(resId: String, taskId: String, version: Int) {
        // Same flow as reportResDownloaded, using the load fields and the rn-load events.
        val coverityInfo = CoverityInfo.load(storage, resId)
        val needReport = checkIfCoveredReportNeed(taskId, version,
            coverityInfo.lastLoadReportTaskId, coverityInfo.lastLoadReportVersion,
            coverityInfo.lastLoadReportTime,
            { _taskId, _version -> eventReport(EVENT_FIRST_LOAD, _taskId, _version) },
            { _taskId, _version -> eventReport(EVENT_DAILY_LOAD, _taskId, _version) })

        if (!needReport) {
            return
        }

        if (taskId.isEmpty() && version == 0) {
            // taskId 为空且 version 为 0 时重置记录
            coverityInfo.reset()
        } else {
            // 记录本次上报信息
            coverityInfo.lastLoadReportTaskId = taskId
            coverityInfo.lastLoadReportVersion = version
            coverityInfo.lastLoadReportTime = System.currentTimeMillis()
        }

        CoverityInfo.save(storage, resId, coverityInfo)
    }

    /**
     * 资源拉取上报
     */
    @Throws(JSONException::class)
    fun reportResPulled(resId: String, taskId: String, version: Int) {
        // Same flow as reportResDownloaded, using the pull fields and the rn-pull events.
        val coverityInfo = CoverityInfo.load(storage, resId)
        val needReport = checkIfCoveredReportNeed(taskId, version,
            coverityInfo.lastPullReportTaskId, coverityInfo.lastPullReportVersion,
            coverityInfo.lastPullReportTime,
            { _taskId, _version -> eventReport(EVENT_FIRST_PULL, _taskId, _version) },
            { _taskId, _version -> eventReport(EVENT_DAILY_PULL, _taskId, _version) })

        if (!needReport) {
            return
        }

        if (taskId.isEmpty() && version == 0) {
            // taskId 为空且 version 为 0 时重置记录
            coverityInfo.reset()
        } else {
            // 记录本次上报信息
            coverityInfo.lastPullReportTaskId = taskId
            coverityInfo.lastPullReportVersion = version
            coverityInfo.lastPullReportTime = System.currentTimeMillis()
        }
        CoverityInfo.save(storage, resId, coverityInfo)
    }
}
