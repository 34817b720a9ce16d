/*
 * Robolectric tests of sharing a riddle from RiddleActivity, each on a fresh install through the
 * NewInstall rule. A test presses the share item with share(). If no format is remembered, it
 * picks one in the ShareBottomSheet found by picker(). It then reads the ACTION_SEND intent that
 * sentIntent() unwraps from the chooser. Alongside the intent, the tests check the "alwaysShareAs"
 * key in the default SharedPreferences, which the app and these tests both read and write.
 */
package com.melnetec.riddles

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.riddles.ui.ShareBottomSheet
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.activity.SettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @get:Rule
    val newInstall = NewInstall()

    private fun RiddleActivity.share() {
        onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        // Idles the main looper once, since the condition is already true, so work posted by the
        // menu click, such as showing the sheet, runs before the caller looks.
        waitFor { true }
    }

    /**
     * Null when no sheet is attached, which is how the tests tell that a remembered format skipped
     * the picker or that the sheet closed.
     */
    private fun RiddleActivity.picker(): ShareBottomSheet? =
        supportFragmentManager.fragments.filterIsInstance<ShareBottomSheet>().firstOrNull()

    /** The ACTION_SEND intent inside the chooser that the activity started. */
    private fun RiddleActivity.sentIntent(): Intent {
        // The shadow hands out each started intent once, so a second call returns the intent of
        // the next share, or null if nothing was started.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer APIs; the !! makes a chooser
        // without a wrapped intent fail the test.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun textJustOnceSendsQuestionAndShownAnswerAndRemembersNothing() {
        val activity = openRiddles(false).get()
        val riddle = activity.awaitRiddle()
        // Clicking the page's text reveals the answer, so the shared text below holds both parts.
        activity.shownPage().textContainer.performClick()

        activity.share()
        val sheet = activity.picker()!!
        val view = sheet.view!!
        view.findViewById<View>(R.id.shareAsTextLayout).performClick()
        view.findViewById<View>(R.id.justOnceShareButton).performClick()
        // Lets the click's work, and the activity start it leads to, finish on the main looper
        // before the intent is read.
        waitFor { true }

        val sent = activity.sentIntent()
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        // For question "Q" and answer "A", the expected text is "Q\n\nA": question, a blank line,
        // answer.
        assertEquals("${riddle.question}\n\n${riddle.answer}", sent.getStringExtra(Intent.EXTRA_TEXT))
        // "Just once" must not write the key, so it stays absent and the default null comes back.
        assertNull(prefs.getString("alwaysShareAs", null))
        assertNull("the sheet closes", activity.picker())
    }

    @Test
    fun imageAlwaysWritesThePngSharesItsUriAndIsRemembered() {
        val activity = openRiddles(false).get()
        activity.awaitRiddle()

        activity.share()
        val view = activity.picker()!!.view!!
        view.findViewById<View>(R.id.shareAsImageLayout).performClick()
        view.findViewById<View>(R.id.alwaysShareButton).performClick()
        waitFor { true }

        val sent = activity.sentIntent()
        assertEquals("image/png", sent.type)
        // The receiving app may read the content URI only because of this grant flag.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.melnetec.riddles.fileprovider", uri.authority)
        // Finds the written file in cacheDir/images by the URI's last path segment.
        val png = File(File(activity.cacheDir, "images"), uri.lastPathSegment!!)
        // The first four bytes of the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()),
            png.readBytes().copyOf(4))
        assertEquals("IMAGE", prefs.getString("alwaysShareAs", null))

        activity.share()
        // The remembered "IMAGE" sends at once, without showing the sheet.
        assertNull("a remembered format skips the picker", activity.picker())
        assertEquals("image/png", activity.sentIntent().type)
    }

    @Test
    fun imageThatCannotBeMadeSaysSoAndForgetsTheFormat() {
        // commit() writes synchronously, so the format is stored before the activity opens and
        // reads it.
        prefs.edit().putString("alwaysShareAs", "IMAGE").commit()
        val activity = openRiddles(true).get()
        waitFor { riddleCount() == 150 }

        activity.share()
        assertEquals("Unable to share riddle as image. Try sharing as text instead!", ShadowToast.getTextOfLatestToast())
        // A failed image removes the key entirely, rather than storing an empty value.
        assertFalse(prefs.contains("alwaysShareAs"))
        // Nothing was started, so the shadow's queue is empty.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun settingsHoldAlwaysShareAsWithAskStoredAsNull() {
        val settings = openFromMainMenu(R.id.action_settings, SettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.preferencesContainer) as PreferenceFragmentCompat
        val preference = fragment.findPreference<ListPreference>("alwaysShareAs")!!
        // Entries in display order; their stored values include "TEXT" and, for asking, the string
        // "null".
        assertArrayEquals(arrayOf<CharSequence>("Ask each time", "Image", "Text"), preference.entries)

        preference.value = "TEXT"
        assertEquals("TEXT", prefs.getString("alwaysShareAs", null))
        val activity = openRiddles(false).get()
        activity.awaitRiddle()
        activity.share()
        assertEquals("text/plain", activity.sentIntent().type)

        // "Ask each time" is the literal four-letter string "null", not a missing key, and the
        // activity treats it as asking.
        preference.value = "null"
        assertEquals("null", prefs.getString("alwaysShareAs", null))
        // The same activity reads the key afresh at each share.
        activity.share()
        assertNotNull("ask each time shows the picker", activity.picker())
    }
}
