/*
 * The single level that ThreadUtils.runInBackground uses when no priority is passed.
 */
package com.tencent.icreate_network.utils.thread

/**
 * Order of a task in PriorityThreadPoolExecutor: higher runs first, equal ones by fifo.
 */
enum class Priority(val priority: Int, val fifo: Boolean) {
    NORMAL(0, true)
}
