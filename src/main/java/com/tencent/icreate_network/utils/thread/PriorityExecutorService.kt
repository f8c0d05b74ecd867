/*
 * An ExecutorService that also takes a Priority per task; ThreadUtils runs all background work
 * through execute(command, priority) on a PriorityThreadPoolExecutor.
 */
package com.tencent.icreate_network.utils.thread

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

interface PriorityExecutorService : ExecutorService {
    fun execute(command: Runnable?, priority: Priority?)
    fun submit(task: Runnable?, priority: Priority?): Future<*>
    fun <T> submit(task: Callable<T>?, priority: Priority?): Future<T>
    fun <T> submit(task: Runnable?, result: T, priority: Priority?): Future<T>
}
