/*
 * Samples business events, stores each one as JSON in per-instance storage keyed by its UUID, and
 * uploads them in batches. Events are queued through an IO task. A main-looper Handler posts
 * ReportRunnable first after INITIAL_DELAY, and later after the configured report delay.
 * triggerBatchReport loads up to maxBatchSize events, discards those that have used up their
 * retries, bumps retryCount before sending, and starts a network task. On success it deletes the
 * batch, merges the server-supplied config, and reschedules if entries remain. The volatile
 * isReporting flag is shared state that keeps a second batch from starting while one is in flight.
 */
package com.tencent.rdelivery.businessreport

import android.os.Handler
import android.os.Looper
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.raft.standard.task.IRTask
import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONObject
import java.util.UUID
import kotlin.random.Random

internal class BusinessReportManager(
    private val dependencyInjector: DependencyInjector,
    private val setting: RDeliverySetting
) {
    /**
     * Set true when a batch starts and reset on empty, success or failure, so a trigger arriving
     * mid-upload returns early.
     */
    @Volatile
    var isReporting: Boolean = false

    /**
     * Holds both the event entries and the persisted ReportConfig, so every scan of allKeys must
     * skip reportConfigKey.
     */
    private var eventMsgStorage: IRStorage
    private var reportConfigKey: String
    private var reportConfig: ReportConfig

    private val handler = Handler(Looper.getMainLooper())  // 使用主线程 Handler
    private val reportRunnable = ReportRunnable(manager = this) // 定义 Runnable

    /**
     * Suffixing the storage id and config key with the instance identifier keeps separate
     * RDelivery instances from sharing queued events or config.
     */
    init {
        // 初始化存储对象
        eventMsgStorage = dependencyInjector.storageFactory.createIRStorage(
            "$STORAGE_ID_PREFIX_BUSINESS_REPORT_DATA${setting.generateRDeliveryInstanceIdentifier()}"
        )

        reportConfigKey =
            "$STORAGE_KEY_PREFIX_REPORT_CONFIG${setting.generateRDeliveryInstanceIdentifier()}"
        // An empty or missing stored value falls back to the default ReportConfig.
        val str = eventMsgStorage.getString(reportConfigKey, "") ?: ""
        reportConfig = if (str.isNotEmpty()) {
            ReportConfig(str)
        } else {
            ReportConfig()
        }

        // 设置 5秒钟的延迟
        handler.postDelayed(reportRunnable, INITIAL_DELAY)
        setting.logger?.d(
            "RDelivery_BRManager",
            "init reportConfig = ${reportConfig.toJsonString()}"
        )
    }

    private fun deleteEvent(event: EventMsg) {
        val key = event.uuid
        eventMsgStorage.remove(key)
    }

    /**
     * Lazily walks the keys and stops once limit events have parsed. Entries that fail to parse
     * are skipped, but they stay in storage.
     */
    private fun loadAllEvents(limit: Int): List<EventMsg> {
        return eventMsgStorage.allKeys()
            ?.asSequence()
            ?.filter { key ->
                key != reportConfigKey && key != null
            }
            ?.mapNotNull { key ->
                eventMsgStorage.getString(key, null)?.let { jsonString ->
                    try {
                        EventMsg.fromJson(JSONObject(jsonString))
                    } catch (e: Throwable) {
                        null // 如果解析失败，返回null
                    }
                }
            }
            ?.take(limit)
            ?.toList()
            ?: emptyList() // 如果 allKeys() 返回null，返回一个空的列表
    }


    /**
     * Keyed by uuid, so saving the same event again overwrites its entry; the retry-count bump
     * relies on this.
     */
    internal fun saveEvent(event: EventMsg) {
        val key = event.uuid
        eventMsgStorage.putString(key, event.toJsonObject().toString())
    }

    /**
     * Removing any pending run first debounces the timer: repeated calls leave exactly one run,
     * reportDelay milliseconds after the last call.
     */
    internal fun scheduleDelayedReport() {
        handler.removeCallbacks(reportRunnable)
        handler.postDelayed(reportRunnable, reportConfig.reportDelay)
    }

    internal fun triggerBatchReport() {
        if (isReporting) {
            setting.logger?.d(
                "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
                "triggerBatchReport return for last task not finish "
            )
            return
        }
        isReporting = true
        val events = loadAllEvents(reportConfig.maxBatchSize).toMutableList()
        val iterator = events.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            // Each attempt increments retryCount before sending, so an event is dropped here once
            // five uploads have been started without success, e.g. counts 0 to 4 then 5.
            if (event.retryCount >= 5) {
                deleteEvent(event)
                iterator.remove()
            }
        }
        if (events.isEmpty()) {
            isReporting = false

            setting.logger?.d(
                "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
                "triggerBatchReport return for empty events "
            )
            // Even when the batch is empty, stored entries other than the config can remain, for
            // example unparseable ones. In that case another run is scheduled.
            if (eventMsgStorage.allKeys()?.any { key -> key != reportConfigKey } == true) {
                scheduleDelayedReport()
            }
            return
        }
        val eventNames = events.joinToString(", ") { it.eventName }
        setting.logger?.d(
            "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
            "Starting batch report for events: $eventNames"
        )
        // 更新retryCount并保存
        for (event in events) {
            val newEvent = EventMsg(event).also {
                it.retryCount++
            }
            saveEvent(newEvent)
        }
        val listener = object : BusinessReportResultListener {
            override fun onSuccess(
                batchSize: Int?,
                reportDelay: Int?,
                sampleMap: Map<String, String>?
            ) {
                setting.logger?.d(
                    "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
                    "reportBusinessEvent, batch onSuccess"
                )
                updateReportConfig(
                    batchSize = batchSize,
                    reportDelay = reportDelay,
                    sampleMap = sampleMap
                )
                // Deletion goes by uuid, so the stale retryCount in these loaded objects does not
                // matter.
                for (event in events) {
                    deleteEvent(event)
                }

                isReporting = false
                if (eventMsgStorage.allKeys()?.any { key -> key != reportConfigKey } == true) {
                    scheduleDelayedReport()
                }
            }

            // Failure keeps the events stored with their incremented retryCount and schedules
            // nothing here.
            override fun onFail(errorCode: Int, reason: String) {
                isReporting = false
                setting.logger?.d(
                    "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
                    "reportBusinessEvent, batch onFail, err: $errorCode, reason: $reason"
                )
            }
        }

        val request =
            BusinessReportRequest.RequestHandler.createRequest(
                eventMsg = events,
                listener = listener,
                setting = setting
            )

        val reportTask = BatchReportTask(
            manager = this,
            request = request,
            taskName = "reportBusinessEvent",
            priority = IRTask.Priority.NORMAL_PRIORITY
        )
        dependencyInjector.taskInterface.startTask(
            IRTask.TaskType.NETWORK_TASK,
            reportTask
        )
    }

    /**
     * Merges server-provided values into the in-memory config and writes it back under
     * reportConfigKey, so it survives restarts.
     */
    private fun updateReportConfig(
        batchSize: Int?,
        reportDelay: Int?,
        sampleMap: Map<String, String>?
    ) {
        reportConfig.update(
            batchSize = batchSize,
            reportDelay = reportDelay, sampleMap = sampleMap
        )
        eventMsgStorage.putString(reportConfigKey, reportConfig.toJsonString())
    }

    fun addReportEvent(
        event: String,
        cost: Long,
        errCode: Int,
        extInfo: Map<String, String>,
        reportImmediately: Boolean
    ) {
        // The sampling value comes from the per-event map. A missing entry or an unparseable
        // string gives 1, meaning the event is always kept.
        val count = runCatching {
            reportConfig.samplingMap[event]?.toInt() ?: 1
        }.getOrDefault(1)

        var hitSampling = false
        // Keeps the event with probability 1/count. With count 10, nextInt(0, 10) yields 0 one
        // time in ten. A count of zero or less never hits, so the event is dropped.
        if (count > 0) {
            val randomNum = Random.nextInt(0, count)
            hitSampling = randomNum == 0
            setting.logger?.d(
                "RDelivery_BRManager",
                "addReportEvent isHitSampling" +
                        ",event = $event, count = $count, randomNum = $randomNum"
            )
        }
        if (!hitSampling) {
            setting.logger?.d(
                "RDelivery_BRManager",
                "addReportEvent return for not hit sampling,event: $event"
            )
            return
        }
        val eventObject = EventMsg().also {
            it.eventName = event
            it.uuid = UUID.randomUUID().toString()
            it.systemId = setting.systemId
            it.appVer = setting.hostAppVersion
            it.sysVer = setting.androidSystemVersion
            it.eventTime = System.currentTimeMillis()
            it.sdkVer = "0.0.1-for-grobot"
            it.netType = dependencyInjector.netInterface.getNetworkStatus().value
            it.cost = cost
            // Records the sampling rate so the receiver can scale counts back up.
            it.sampling = count
            it.errCode = errCode
            it.extInfo.putAll(extInfo)
        }
        addReportEvent(event = eventObject, isRealTime = reportImmediately)
    }

    /**
     * Hands persistence and any real-time trigger to AddReportEventTask on an IO task, so the
     * caller's thread does not touch storage.
     */
    private fun addReportEvent(event: EventMsg, isRealTime: Boolean) {
        setting.logger?.d(
            "RDelivery_BRManager".getFinalTag(setting.extraTagStr),
            "addReportEvent called"
        )

        val task = AddReportEventTask(
            manager = this,
            event = event,
            isRealTime = isRealTime,
            taskName = "addReportEvent",
            priority = IRTask.Priority.NORMAL_PRIORITY
        )

        dependencyInjector.taskInterface.startTask(
            IRTask.TaskType.IO_TASK,
            task
        )
    }

    companion object {

        private const val STORAGE_KEY_PREFIX_REPORT_CONFIG = "key_report_config_"
        private const val STORAGE_ID_PREFIX_BUSINESS_REPORT_DATA = "busi_report_data_"

        /**
         * Milliseconds for the first post from init, i.e. 5 seconds.
         */
        private const val INITIAL_DELAY = 5000L  // 使用 Long 类型
    }
}
