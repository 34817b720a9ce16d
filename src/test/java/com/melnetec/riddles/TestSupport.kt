package com.melnetec.riddles

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.ViewModelProvider
import androidx.room.RoomDatabase
import app.billing.AdRemovalBilling
import app.common.BackgroundExecutor
import app.riddles.analytics.FirebaseLogger
import app.riddles.repository.RiddleRepository
import com.melnetec.riddles.data.database.RiddleRoomDatabase
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper until [done] holds, while the app's background threads do their work.
 */
fun waitFor(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
        Thread.sleep(10)
    }
}

/**
 * Presses a dialog's button and lets its click run.
 */
fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    waitFor { true }
}

/**
 * The analytics events logged so far, as the analytics stand-in writes them to the log.
 */
fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

/**
 * Each test runs as a new install: the database, paging and Room work of a test runs on threads of
 * its own, which end with it, and the app's and lifecycle's singletons and the database file are
 * forgotten afterwards.
 */
class NewInstall : ExternalResource() {
    private lateinit var io: ExecutorService

    override fun before() {
        io = Executors.newFixedThreadPool(2)
        val main = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = io.execute(runnable)
            override fun postToMainThread(runnable: Runnable) = main.postToMainThread(runnable)
            override fun isMainThread() = main.isMainThread
        })
    }

    override fun after() {
        // the repository's tasks end first, then the prepopulation they start, then paging and Room
        val repository = RiddleRepository::class.java.getDeclaredField("instance")
        repository.isAccessible = true
        (repository.get(null) as RiddleRepository?)?.executor?.submit {}?.get(10, TimeUnit.SECONDS)
        val drained = CountDownLatch(1)
        BackgroundExecutor.execute { drained.countDown() }
        drained.await(10, TimeUnit.SECONDS)
        io.shutdown()
        io.awaitTermination(10, TimeUnit.SECONDS)
        ArchTaskExecutor.getInstance().setDelegate(null)

        val database = RiddleRoomDatabase::class.java.getDeclaredField("INSTANCE")
        database.isAccessible = true
        (database.get(null) as RoomDatabase?)?.close()
        RuntimeEnvironment.getApplication().deleteDatabase("riddle_database")
        for ((type, name) in listOf(RiddleRoomDatabase::class.java to "INSTANCE", RiddleRepository::class.java to "instance",
                AdRemovalBilling::class.java to "instance", FirebaseLogger::class.java to "instance",
                ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance")) {
            val field = type.getDeclaredField(name)
            field.isAccessible = true
            field.set(null, null)
        }
    }
}
