/*
 * Runs SDK work on the main looper, a worker thread and a background-priority IO thread, each
 * through a CallHandler that logs and reports throwables instead of letting them end the loop.
 * Delayed posts go through CallHandler.schedule, which keeps the delay in the message so that an
 * active RepeatableJob is rescheduled at that interval after each run. schedule also hands back a
 * Job that can cancel the pending call. dispatchBackground decides whether background work may run
 * now or must wait in the session, fullscreen-ad or network queue.
 */
package com.cleversolutions.basement

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.util.Log
import androidx.annotation.BinderThread
import androidx.annotation.MainThread
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.Connectivity
import com.cleversolutions.internal.ConnectivityFactory
import com.cleversolutions.internal.ErrorReporter
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.mediation.MediationManager
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Allow handling calls asynchronously.
 */
object CallScheduler {

    private val handlerThread = HandlerThread("CASHandler")
    private val ioThread = HandlerThread("CASHandlerIO", Process.THREAD_PRIORITY_BACKGROUND)

    // Main looper handler
    private val mainHandler = CallHandler(Looper.getMainLooper())

    /**
     * Handler used to dispatch worked thread information lifecycle
     */
    private val workerHandler: CallHandler

    /**
     * Handler used to dispatch background IO information lifecycle
     */
    private val ioHandler: CallHandler

    /**
     * Starts with the default connectivity; initNetwork replaces it with one bound to the worker
     * handler, and both isNetworkAvailable and the network queue in dispatchBackground read
     * whichever is current.
     */
    private var connectivity: Connectivity = ConnectivityFactory.createDefault()

    init {
        handlerThread.start()
        workerHandler = CallHandler(handlerThread.looper)
        ioThread.start()
        ioHandler = CallHandler(ioThread.looper)
    }

    /**
     * Runs the specified action immediately if on the main thread.
     * If the current thread is not the main thread, posts a action to the main
     * thread and waits for its completion.
     * This method blocks until the result is calculated.
     * @param action The action to run.
     * Throws [TimeoutException] if a timeout is specified and the operation times out.
     * @param timeout timeout in seconds to wait for the operation to complete. Specifying a timeout
     * of zero means to wait without limit.
     */
    fun <T : Any> callOnMain(timeout: Long, @MainThread action: Callable<T>): T {
        // Runs inline on the main thread, since posting and then waiting there would block the
        // very looper that has to run the task.
        return if (mainHandler.looper == Looper.myLooper()) {
            action.call()
        } else {
            val futureTask = FutureTask(action)
            mainHandler.post(futureTask)
            // A throwable from the action comes out of get wrapped in ExecutionException, and a
            // timed-out wait leaves the task still queued on the main looper.
            if (timeout == 0L) futureTask.get()
            else futureTask.get(timeout, TimeUnit.SECONDS)
        }
    }

    /**
     * @param action The action to run.
     * @return `true` if action process immediately else action added to queue
     */
    fun dispatchBackground(@WorkerThread action: Runnable): Boolean {
        // The first queue that applies takes the action. For example, with no session queuing and
        // no active ad but the network down, it waits in the connectivity queue and false is
        // returned, so the caller must not run it; only true leaves running it to the caller.
        if (AdsSession.isQueuing) {
            AdsSession.enqueue(action)
        } else if (FullscreenAd.hasActiveAd()) {
            FullscreenAd.addPendingAction(action)
        } else if (!isNetworkAvailable) {
            connectivity.enqueue(action)
        } else return true
        return false
    }

    val isNetworkAvailable: Boolean
        get() = connectivity.isAvailable

    /**
     * Delays are milliseconds; zero or less runs the action inline when already on the main
     * thread.
     */
    fun postMainDelayed(delay: Long, @MainThread action: Runnable) = mainHandler.schedule(
        delay.toInt(),
        action
    )

    fun postMain(@MainThread action: Runnable) {
        mainHandler.schedule(0, action)
    }

    fun postWorkerDelayed(
        delay: Long,
        @WorkerThread action: Runnable
    ) = workerHandler.schedule(delay.toInt(), action)

    fun postWorker(@WorkerThread action: Runnable) {
        workerHandler.post(action)
    }

    fun postIoDelayed(
        delay: Long,
        @BinderThread action: Runnable
    ) = ioHandler.schedule(delay.toInt(), action)

    fun postIo(@BinderThread action: Runnable) {
        ioHandler.post(action)
    }

    /**
     * Unlike postWorker, this runs inline when the caller is already on the worker thread.
     */
    fun runWorkerNow(@WorkerThread action: Runnable) {
        workerHandler.schedule(0, action)
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun initNetwork(context: Context) {
        connectivity = ConnectivityFactory.create(context, workerHandler)
    }

    private class CallHandler(
        looper: Looper
    ) : Handler(looper) {

        /**
         * Clearing obj first makes a MessageJob for this message report inactive and ignore a
         * later cancel; arg1 holds the repeat interval set by schedule and is zero for plain post
         * calls.
         */
        override fun dispatchMessage(msg: Message) {
            msg.obj = null
            runSafely(msg.callback, msg.arg1)
        }

        fun runSafely(runnable: Runnable?, interval: Int) {
            if (runnable == null) {
                return
            }
            try {
                runnable.run()
                // run loop again
                if (interval > 5 && runnable is RepeatableJob && runnable.isActive) {
                    schedule(interval, runnable)
                }
            } catch (throws: Throwable) {
                if (MediationManager.secondProcessInitialized == true) {
                    throw throws
                }
                Log.e("CAS", "Catch CallHandler:" + throws.javaClass.name, throws)
                if (looper == Looper.getMainLooper()) {
                    ErrorReporter.report(throws, "main")
                } else {
                    ErrorReporter.report(throws, "internal")
                }
            }
        }

        fun schedule(delayMs: Int, action: Runnable): Job? {
            // Immediate calls return null, so they cannot be cancelled, and inline runs pass
            // interval 0 so they never repeat.
            if (delayMs < 1) {
                if (looper == Looper.myLooper()) {
                    runSafely(action, 0)
                } else {
                    post(action)
                }
                return null
            }
            val message = Message.obtain(this, action)
            // A Job action is its own handle and is attached to this handler, which re-arms a
            // RepeatableJob; any other runnable is wrapped in a MessageJob tied to the message.
            val job = if (action is Job) {
                action.also { it.attach(this) }
            } else MessageJob(message)
            message.obj = job
            message.arg1 = delayMs

            try {
                if (sendMessageAtTime(message, SystemClock.uptimeMillis() + delayMs)) {
                    return job
                } else Log.e("CAS", "CallHandler send job failed. See warnings for information.")
            } catch (e: IllegalStateException) {
                Log.e("CAS", "Catch CallHandler send job failed:" + e.javaClass.name, e)
            }
            return null
        }
    }

    /**
     * Cancel handle for a plain runnable: it counts as active only while the message's obj still
     * points at it, and cancel removes the messages tokened with it.
     */
    private class MessageJob(
        private var message: Message?
    ) : Job {

        override fun cancel() {
            val msg = message ?: return
            message = null
            if (msg.obj == this) {
                msg.target?.removeCallbacksAndMessages(this)
            }
        }

        override val isActive get() = message?.obj == this

        override fun run() {
            val msg = message ?: return
            if (msg.obj == this) {
                msg.target?.dispatchMessage(msg)
            }
        }

        override fun attach(target: Handler?) {
            message?.let {
                it.target = target
            }
        }
    }
}
