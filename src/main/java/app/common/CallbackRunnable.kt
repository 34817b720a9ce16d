/*
 * Adapts a Kotlin lambda to Runnable so that executors can run it.
 */
package app.common

class CallbackRunnable(val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
