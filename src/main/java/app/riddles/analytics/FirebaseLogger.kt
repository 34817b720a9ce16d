/*
 * Sends named events with optional parameter bundles to Firebase Analytics through one shared
 * instance built from the application context. Before sending, a copy of the bundle is rewritten:
 * long strings are split across numbered keys and Long values become strings.
 */
package app.riddles.analytics

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Wrapper class providing logging to Firebase via the [FirebaseAnalytics] instance.
 */
class FirebaseLogger(private val analytics: FirebaseAnalytics) :
    EventLogger {

    fun logEvent(name: String, bundle: Bundle?) {
        val b = if (bundle != null) {
            // Edits a copy while iterating the original's keys, so removing and adding entries
            // never touches the set being iterated or the caller's bundle.
            val splitBundle = Bundle(bundle)
            bundle.keySet().forEach { sourceKey ->
                val o = splitBundle.get(sourceKey)
                if (o is String) {
                    if (o.length > 100) {
                        splitBundle.remove(sourceKey)
                        // Example: a 250-character value under "desc" becomes desc_01 and desc_02
                        // with 100 characters each and desc_03 with 50; strings of 100 or fewer
                        // stay unchanged.
                        o.chunked(100)
                                .forEachIndexed { i, chunk ->
                                    splitBundle.putString("${sourceKey}_${String.format("%02d", i + 1)}", chunk)
                                }
                    }
                } else if (o is Long) {
                    splitBundle.remove(sourceKey)
                    splitBundle.putString(sourceKey, o.toString())
                }
            }
            splitBundle
        } else
            null
        analytics.logEvent(name, b)
    }

    companion object {
        @Volatile
        private var instance: FirebaseLogger? = null

        fun getInstance(application: Application): FirebaseLogger =
            instance ?: synchronized(this) {
                instance ?: {
                    val fa = FirebaseAnalytics.getInstance(application.applicationContext)
                    fa.setAnalyticsCollectionEnabled(true)
                    FirebaseLogger(fa)
                }().also { instance = it }
            }
    }

}
