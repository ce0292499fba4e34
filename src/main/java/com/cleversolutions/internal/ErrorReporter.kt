package com.cleversolutions.internal

/**
 * Errors caught on the SDK threads ("main" or "internal"), in the debug log.
 */
internal object ErrorReporter {

    /**
     * Only written in debug mode; the error is not rethrown.
     */
    fun report(throwable: Throwable, thread: String) {
        Logger.d("Reported error on $thread thread: $throwable")
    }
}
