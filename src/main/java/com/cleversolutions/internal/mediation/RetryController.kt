package com.cleversolutions.internal.mediation

import com.cleversolutions.internal.AdsPriceFormatter

/**
 * Tracks the load state and when the next load attempt may start. The state codes are ordered, so
 * any value below STATE_FAILED still allows loading.
 */
abstract class RetryController {

    companion object {
        const val STATE_IDLE = 0
        const val STATE_LOADING = 2
        const val STATE_FAILED = 4
    }

    private var loadState: Int = 0
    private var retryDelay: Long = AdsPriceFormatter.getDefaultRetryDelay()
    private var retryAt = 0L

    fun getElapsedTime(): Long {
        // retryAt holds either the load start time or the next allowed attempt time, so this value
        // is negative while a retry is pending.
        return if (retryAt > 0) System.currentTimeMillis() - retryAt else 0L
    }

    open fun canLoad(): Boolean {
        // Loading is blocked once the state reaches STATE_FAILED, and until retryAt has passed.
        return loadState < STATE_FAILED && retryAt < System.currentTimeMillis()
    }

    open fun onLoadStarted() {
        loadState = STATE_LOADING
        retryAt = System.currentTimeMillis()
    }

    /**
     * Sets the state after a finished load and schedules the next attempt.
     * @param retryDelay Delay in milliseconds before the next attempt; a negative value uses
     * the growing default delay, zero resets the state.
     * @param state State to set while waiting for the next attempt.
     */
    open fun scheduleRetry(retryDelay: Long, state: Int) {
        when {
            retryDelay < 0 -> {
                this.loadState = state
                // The delay grows by a fifth after each use and stops growing at 300000 ms. For
                // example, 10000 gives 12000, then 14400. The grown delay is never reset.
                this.retryAt = System.currentTimeMillis() + this.retryDelay
                val delay = this.retryDelay
                this.retryDelay = Math.min(delay + delay / 5, 300000L)
            }
            retryDelay > 0 -> {
                this.loadState = state
                this.retryAt = System.currentTimeMillis() + retryDelay
            }
            else -> {
                // A zero delay clears both the state and the wait, so a load can start at once.
                this.loadState = STATE_IDLE
                this.retryAt = 0L
            }
        }
    }

    internal val state: Int get() {
        return loadState
    }

    fun setState(newState: Int) {
        loadState = newState
    }

    open fun reset() {
        // Only the state is reset. Any pending retryAt still delays canLoad.
        loadState = STATE_IDLE
    }

    open fun setFailed() {
        loadState = STATE_FAILED
    }

}
