/*
 * Runs submitted callbacks one at a time, in submission order, on a single shared background
 * thread.
 */
package app.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared single background thread
 */
object BackgroundExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(callback: () -> Unit) {
        executor.execute(CallbackRunnable(callback))
    }
}
