/*
 * Checks app start-up on a fresh install. The first test asserts that creating the application
 * recorded the first-open date and a launch count of one in the default SharedPreferences, and
 * that MainActivity shows its title and both list buttons. The second test calls the two
 * MainApplication start-up methods directly, standing for a second launch after the first.
 */
package com.melnetec.riddles

import android.view.View
import android.widget.Button
import androidx.preference.PreferenceManager
import com.melnetec.riddles.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val newInstall = NewInstall()

    @Test
    fun applicationStartsAndMainMenuShowsBothLists() {
        val application = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        // LocalDate.toString gives ISO yyyy-MM-dd, so today's date must be stored in that form.
        assertEquals(LocalDate.now().toString(), prefs.getString("appFirstOpenDate", null))
        // Robolectric created the application once before the test body, which counted one launch.
        assertEquals(1L, prefs.getLong("appLaunchCount", 0))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Riddles", activity.supportActionBar!!.title)
        val all = activity.findViewById<Button>(R.id.allRiddlesButton)
        val favorites = activity.findViewById<Button>(R.id.favoriteRiddlesButton)
        assertEquals("All Riddles", all.text.toString())
        assertEquals(View.VISIBLE, all.visibility)
        assertEquals("Favorite Riddles", favorites.text.toString())
        assertEquals(View.VISIBLE, favorites.visibility)
    }

    @Test
    fun secondLaunchKeepsFirstOpenDateAndCountsTwo() {
        val application = RuntimeEnvironment.getApplication() as MainApplication
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        // Seeds an earlier date; ensureFirstOpenDate must leave an existing value alone.
        prefs.edit().putString("appFirstOpenDate", "2020-01-02").commit()

        application.ensureFirstOpenDate()
        application.incrementLaunchCount()

        assertEquals("2020-01-02", prefs.getString("appFirstOpenDate", null))
        // One from the application's own start plus this call gives 2.
        assertEquals(2L, prefs.getLong("appLaunchCount", 0))
    }
}
