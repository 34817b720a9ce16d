package com.melnetec.riddles

import app.billing.AdRemovalBilling
import android.annotation.SuppressLint
import androidx.preference.PreferenceManager
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.jakewharton.threetenabp.AndroidThreeTen
import org.threeten.bp.LocalDate

@SuppressLint("unused")
class MainApplication() : MultiDexApplication() {
    /**
     * Tracks the app launch count in the default shared preferences
     */
    fun incrementLaunchCount() {
        // increment the launch count in the preferences
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing key reads as zero, so the first launch stores 1.
        val count = prefs.getLong("appLaunchCount", 0L)
        prefs.edit().putLong("appLaunchCount", count + 1).apply()
    }
    
    /**
     * If no first open date is set, populates it with today's date
     */
    fun ensureFirstOpenDate() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val dateString = prefs.getString("appFirstOpenDate", null)
        var date: LocalDate?
        try {
            // An empty or unparsable stored value counts as absent and is replaced with today's
            // date below.
            date = if (null != dateString && dateString.isNotEmpty()) LocalDate.parse(dateString) else null
        } catch (ignored: Exception) {
            date = null
        }
        // if we could not find a date, set a new date
        if (date == null) {
            // The date is written only when none could be read, so later launches keep the first
            // one.
            val editor = prefs.edit()
            date = LocalDate.now()
            editor.putString("appFirstOpenDate", date.toString())
            editor.apply()
        }
    }
    
    /**
     * Initializes the application and ad loading
     */
    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        ensureFirstOpenDate()
        incrementLaunchCount()
        // initialize ad removal billing
        AdRemovalBilling.initialize(this)
        // initialize ad loading
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
    }
}
