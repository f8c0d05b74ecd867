/*
 * Runs commands on a thread pool whose queue hands out the highest-priority waiting task first.
 * Every execute and submit path wraps the command in a PriorityRunnable, which carries its
 * priority (NORMAL when none is given) and a global sequence number, and then hands it to
 * ThreadPoolExecutor.execute. The submit methods first build a FutureTask, send it through the
 * same wrapper and return that future. Ordering applies only when the work queue is a
 * PriorityBlockingQueue, and only among tasks still waiting in it.
 */
package com.tencent.icreate_network.utils.thread

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/*
 * 优先级线程池：提交的命令都会被包装为PriorityRunnable，
 * 按优先级调度，优先级相同时按提交顺序调度
 */
@Suppress("unused")
class PriorityThreadPoolExecutor: ThreadPoolExecutor, PriorityExecutorService {
    /**
     * Queue entry for PriorityBlockingQueue, which takes the smallest element first, so compareTo
     * returns a negative value for the task that should run sooner.
     */
    private class PriorityRunnable<T>(runnable: Runnable, p: Priority) : Runnable, Comparable<PriorityRunnable<*>> {
        companion object{
            /**
             * Shared by all instances, so sequence numbers rise across every pool in the order
             * tasks are wrapped.
             */
            private val SEQ = AtomicLong(0)
        }

        private val mPriority: Int = p.priority
        private val mRunnable = runnable
        private val mFifo: Boolean = p.fifo
        private val mSeqNum: Long = SEQ.getAndIncrement()

        override fun run() {
            this.mRunnable.run()
        }
        /**
         * A higher priority value sorts first: priority 10 against 5 gives -1, so the 10 is taken
         * from the queue before the 5.
         */
        override fun compareTo(other: PriorityRunnable<*>): Int {
            return if(mPriority>other.mPriority){
                -1
            }else if(mPriority<other.mPriority){
                1
            }else{
                this.subCompareTo(other)
            }
        }

        // 优先级相同时按提交序号排序，非FIFO时倒序
        private fun subCompareTo(another: PriorityRunnable<*>):Int{
            // Equal priorities fall back to wrap order: seq 3 against seq 7 gives r = -1, so the
            // earlier task sorts first.
            val r = if(mSeqNum<another.mSeqNum) -1 else if(mSeqNum>another.mSeqNum) 1 else 0
            // When the receiver's fifo flag is off the sign flips, so among equal priorities the
            // most recently wrapped task runs first.
            return if(!mFifo){
                -r
            }else r
        }

    }

    companion object{
        /**
         * True on API level 9 and above, where the submit methods use newTaskFor; otherwise they
         * build a FutureTask directly.
         */
        private fun aboveJava6(): Boolean {
            return Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD
        }
    }

    /**
     * The task is both the Runnable that gets queued and the Future that is returned, so the
     * caller's handle completes when the queued wrapper runs it.
     */
    private fun <T, V> submitInternal(task: V, priority: Priority?): Future<T>
            where V: Runnable, V: Future<T> {
        this.execute(task, priority)
        return task
    }

    /**
     * Plain execute, and the inherited submit overloads that call it, queue the command at NORMAL
     * priority.
     */
    override fun execute(command: Runnable) {
        this.execute(command, null)
    }

    @SuppressLint("NewApi")
    override fun submit(task: Runnable?, priority: Priority?): Future<*> {
        return if(PriorityThreadPoolExecutor.aboveJava6()){
            this.submitInternal(this.newTaskFor(task!!, null), priority)
        }else{
            this.submitInternal(FutureTask<Any>(task!!, null), priority)
        }
    }

    /**
     * A null command fails the !! check with a NullPointerException before it reaches the pool,
     * and a null priority becomes NORMAL.
     */
    override fun execute(command: Runnable?, priority: Priority?) {
        super.execute(
            PriorityRunnable<Any>(
                command!!,
                priority?:Priority.NORMAL
            )
        )
    }

    @SuppressLint("NewApi")
    override fun <T> submit(task: Callable<T>?, priority: Priority?): Future<T> {
        return if(PriorityThreadPoolExecutor.aboveJava6()){
            this.submitInternal(this.newTaskFor(task!!), priority)
        }else{
            this.submitInternal(FutureTask<T>(task!!), priority)
        }
    }

    @SuppressLint("NewApi")
    override fun <T> submit(task: Runnable?, result: T, priority: Priority?): Future<T> {
        return if(PriorityThreadPoolExecutor.aboveJava6()){
            this.submitInternal(this.newTaskFor(task!!, result), priority)
        }else{
            this.submitInternal(FutureTask<T>(task!!, result), priority)
        }
    }

    /**
     * Accepts any BlockingQueue; priority ordering applies only if it is a PriorityBlockingQueue.
     */
    constructor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue)

    constructor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: PriorityBlockingQueue<Runnable>,
        handler: RejectedExecutionHandler) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler)

    constructor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: PriorityBlockingQueue<Runnable>,
        threadFactory: ThreadFactory,
        handler: RejectedExecutionHandler): super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler)

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
     * queue instead of starting new threads, and the keep-alive has no effect while core threads
     * cannot time out.
     */
    constructor(poolSize: Int): super(
        poolSize,
        poolSize,
        Int.MAX_VALUE.toLong(),
        TimeUnit.NANOSECONDS,
        PriorityBlockingQueue<Runnable>())

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    constructor(poolSize:Int, keepAliveTime: Long, unit: TimeUnit): super(
        poolSize,
        poolSize,
        keepAliveTime,
        unit,
        PriorityBlockingQueue<Runnable>()){
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException for a non-positive
        // keep-alive, so it is enabled only for a positive value, after which idle core threads
        // exit once keepAliveTime passes.
        if(keepAliveTime>0){
            this.allowCoreThreadTimeOut(true)
        }
    }

}
