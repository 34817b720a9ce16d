package com.melnetec.riddles

import android.os.Looper
import androidx.room.RoomDatabase
import app.billing.AdRemovalBilling
import app.riddles.analytics.FirebaseLogger
import app.riddles.repository.RiddleRepository
import com.melnetec.riddles.data.database.RiddleRoomDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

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
 * The analytics events logged so far, as the analytics stand-in writes them to the log.
 */
fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

/**
 * Forgets the app's singletons, so that the next test starts as a new install does.
 */
fun forgetSingletons() {
    val database = RiddleRoomDatabase::class.java.getDeclaredField("INSTANCE")
    database.isAccessible = true
    (database.get(null) as RoomDatabase?)?.close()
    for ((type, name) in listOf(RiddleRoomDatabase::class.java to "INSTANCE", RiddleRepository::class.java to "instance",
            AdRemovalBilling::class.java to "instance", FirebaseLogger::class.java to "instance")) {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, null)
    }
}
