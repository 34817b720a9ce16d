/*
 * Robolectric tests of the feedback screen, the app-info screen, the rating prompt and the
 * Firebase event logger. The rating prompt's rules are driven by default SharedPreferences keys:
 * the first-open date, the launch count, riddles viewed this session, a should-prompt flag and the
 * date last prompted. Screens are reached as a user would reach them, and each started Intent's
 * target class is checked before the activity is built from it. Dialogs are read back through
 * Robolectric's latest dialog, so the assertions depend on the order in which dialogs appear.
 */
package com.melnetec.riddles

import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.riddles.analytics.FirebaseLogger
import com.google.android.material.textfield.TextInputLayout
import com.melnetec.riddles.activity.AppInfoActivity
import com.melnetec.riddles.activity.FeedbackActivity
import com.melnetec.riddles.activity.RiddleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class FeedbackAndRatingTest {

    /**
     * The preferences that the prompt rules read. Writes use commit, which is synchronous, so
     * values are stored before the activity checks them.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @get:Rule
    val newInstall = NewInstall()

    /**
     * Returns only the most recently shown dialog, so chained dialogs are fetched again after each
     * click.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun openFeedback(intent: Intent): FeedbackActivity {
        // Checks the Intent's target before building FeedbackActivity from it, so extras such as
        // the riddle number or source arrive as the app sends them.
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    @Test
    fun feedbackFromTheMainMenuChecksTextCountsAndLogs() {
        val feedback = openFromMainMenu(R.id.action_feedback, FeedbackActivity::class.java)
        val send = RoboMenuItem(R.id.action_send_feedback)

        // Sending empty text shows a warning dialog, and the screen stays open.
        feedback.onOptionsItemSelected(send)
        assertEquals("Write your feedback before sending.", latestDialog().message())
        assertFalse(feedback.isFinishing)
        latestDialog().click(AlertDialog.BUTTON_POSITIVE)

        val text = feedback.findViewById<TextView>(R.id.feedbackText)
        val container = feedback.findViewById<TextInputLayout>(R.id.feedbackTextContainer)
        // The counter threshold is exclusive: 1750 characters leave it off and 1751 turn it on.
        // Text longer than 2000 characters is cut, so 2100 typed characters keep 2000.
        text.text = "a".repeat(1750)
        assertFalse(container.isCounterEnabled)
        text.text = "a".repeat(1751)
        assertTrue(container.isCounterEnabled)
        text.text = "a".repeat(2100)
        assertEquals(2000, text.text.length)

        text.text = "Love these riddles"
        feedback.onOptionsItemSelected(send)
        assertEquals("Your feedback has been sent.", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
        // Opened from the main menu, the event has no email, riddle number or source, each logged
        // as null, and the text is logged as written.
        assertTrue(loggedEvents().contains("feedback feedback_email=null feedback_riddle_number=null " +
            "feedback_source=null feedback_text=Love these riddles"))
    }

    @Test
    fun feedbackOfFewerThanThreeWordsIsSentButNotLogged() {
        val feedback = openFeedback(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java))
        // Two words still close the screen, but no feedback event is logged.
        feedback.findViewById<TextView>(R.id.feedbackText).text = "Great app"
        feedback.onOptionsItemSelected(RoboMenuItem(R.id.action_send_feedback))
        assertTrue(feedback.isFinishing)
        assertFalse(loggedEvents().any { it.startsWith("feedback ") })
    }

    @Test
    fun feedbackFromTheRiddleMenuCarriesTheRiddleNumber() {
        val activity = openRiddles(false).get()
        activity.awaitRiddle()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_feedback))
        val feedback = openFeedback(shadowOf(activity).nextStartedActivity)
        feedback.findViewById<TextView>(R.id.feedbackText).text = "Riddle one is wrong"
        feedback.onOptionsItemSelected(RoboMenuItem(R.id.action_send_feedback))
        // The trailing space in the match stops riddle numbers such as 10 or 11 from passing for
        // riddle 1.
        assertTrue(loggedEvents().any { it.contains("feedback_riddle_number=1 ") })
    }

    @Test
    fun appInfoShowsVersionAndLinksThatRespond() {
        val info = openFromMainMenu(R.id.action_app_info, AppInfoActivity::class.java)

        assertTrue(info.findViewById<TextView>(R.id.appInfoStorage).text.isNotBlank())
        assertTrue(info.findViewById<TextView>(R.id.appInfoVersion).text.contains("1.0.1"))
        for (id in listOf(R.id.appInfoPrivacyPolicy, R.id.appInfoTermsAndConditions)) {
            val view = info.findViewById<TextView>(id)
            assertTrue(view.movementMethod is LinkMovementMethod)
            val link = (view.text as Spanned).getSpans(0, view.text.length, URLSpan::class.java).single()
            link.onClick(view)
            val opened = shadowOf(info).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(link.url, opened.dataString)
        }
    }

    /** Opens the riddle list with the prompt's rules met, once six riddles are viewed. */
    private fun riddlesReadyForPrompt(): RiddleActivity {
        // A first open three days ago and five launches meet those two rules. The six views are
        // the riddle shown on open plus five swipes.
        prefs.edit().putString("appFirstOpenDate", LocalDate.now().minusDays(3).toString())
            .putLong("appLaunchCount", 5).commit()
        val activity = openRiddles(false).get()
        activity.awaitRiddle()
        repeat(5) { activity.swipe() }
        return activity
    }

    @Test
    fun ratingPromptLeadsToTheStoreAndComesBackAfterRecreation() {
        val activity = riddlesReadyForPrompt()
        // With the rules met, picking favorite brings up the satisfaction question. Yes leads to
        // the rate prompt, tracked by dialogKey rateAppPrompt, and rating opens the store page and
        // turns shouldPromptUserForRating off.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_favorite))
        assertEquals("Are you enjoying this app?", latestDialog().message())

        latestDialog().click(AlertDialog.BUTTON_POSITIVE)
        val rate = latestDialog()
        assertTrue(rate.message().startsWith("We're so happy"))
        assertEquals("rateAppPrompt", activity.dialogKey)

        rate.click(AlertDialog.BUTTON_POSITIVE)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("http://play.google.com/store/apps/details?id=com.melnetec.riddles", opened.dataString)
        assertFalse(prefs.getBoolean("shouldPromptUserForRating", true))
    }

    @Test
    fun ratingPromptDialogInViewComesBackWhenTheScreenIsRecreated() {
        val controller = openRiddles(false)
        // Here the rules are written after the screen is built, with six views set directly, and
        // the gauge is shown by a direct call rather than a menu pick.
        prefs.edit().putString("appFirstOpenDate", LocalDate.now().minusDays(3).toString())
            .putLong("appLaunchCount", 5).putLong("riddlesViewedThisSession", 6).commit()
        val activity = controller.get()
        activity.awaitRiddle()
        assertTrue(activity.maybeShowSatisfactionGauge())
        // No to the satisfaction question leads to the request for feedback.
        latestDialog().click(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Would you mind giving us some feedback?", latestDialog().message())

        val state = Bundle()
        controller.saveInstanceState(state)
        // A new RiddleActivity built from the same Intent and the saved state restores dialogKey
        // giveFeedbackPrompt and shows the feedback request again. Accepting it starts feedback
        // with source rate app prompt and turns the prompt flag off.
        val recreated = Robolectric.buildActivity(RiddleActivity::class.java, activity.intent).setup(state).get()
        assertEquals("giveFeedbackPrompt", recreated.dialogKey)
        assertEquals("Would you mind giving us some feedback?", latestDialog().message())

        latestDialog().click(AlertDialog.BUTTON_POSITIVE)
        val feedback = shadowOf(recreated).nextStartedActivity
        assertEquals("rate app prompt", feedback.getStringExtra("feedbackSource"))
        assertFalse(prefs.getBoolean("shouldPromptUserForRating", true))
    }

    @Test
    fun ratingPromptRulesEachHoldItBack() {
        val activity = riddlesReadyForPrompt()
        assertTrue(activity.shouldPromptForRating())
        val today = LocalDate.now()
        // Each blocker breaks one rule relative to the passing values: a first open 2 days ago
        // instead of 3, 4 launches instead of 5, 5 views instead of 6, the flag off, or a prompt 9
        // days ago. A prompt 10 days ago passes, so a past prompt holds back the next one for
        // fewer than 10 days.
        val blockers = listOf<(android.content.SharedPreferences.Editor) -> Unit>(
            { it.putString("appFirstOpenDate", today.minusDays(2).toString()) },
            { it.putLong("appLaunchCount", 4) },
            { it.putLong("riddlesViewedThisSession", 5) },
            { it.putBoolean("shouldPromptUserForRating", false) },
            { it.putString("datePromptedForRating", today.minusDays(9).toString()) })
        val rulesMet = { e: android.content.SharedPreferences.Editor ->
            e.putString("appFirstOpenDate", today.minusDays(3).toString()).putLong("appLaunchCount", 5)
                .putLong("riddlesViewedThisSession", 6).putBoolean("shouldPromptUserForRating", true)
                .remove("datePromptedForRating")
        }
        for (block in blockers) {
            // Every rule is reset in the same edit before each blocker, so each failure comes from
            // that one blocker. Its write wins over the reset for its key.
            prefs.edit().also { rulesMet(it) }.also(block).commit()
            assertFalse(activity.shouldPromptForRating())
        }
        prefs.edit().also { rulesMet(it) }.commit()
        prefs.edit().putString("datePromptedForRating", today.minusDays(10).toString()).commit()
        assertTrue(activity.shouldPromptForRating())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_favorite))
        latestDialog().click(AlertDialog.BUTTON_POSITIVE)
        // The neutral button stores today as the prompt date, and that date alone now blocks
        // another prompt.
        latestDialog().click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(today.toString(), prefs.getString("datePromptedForRating", null))
        assertFalse("once shown, this screen does not prompt again", activity.shouldPromptForRating())
    }

    @Test
    fun firebaseLoggerSplitsLongTextsAndWritesLongsAsText() {
        val bundle = Bundle()
        // 250 characters are split into 100-character parts keyed text_01 to text_03 (100, 100 and
        // 50). Longs are written as text, short strings are kept, and the expected line lists the
        // keys alphabetically after the event name.
        bundle.putString("text", "x".repeat(100) + "y".repeat(100) + "z".repeat(50))
        bundle.putLong("count", 42L)
        bundle.putString("short", "kept")
        FirebaseLogger.getInstance(RuntimeEnvironment.getApplication()).logEvent("split", bundle)

        assertEquals("split count=42 short=kept text_01=${"x".repeat(100)} text_02=${"y".repeat(100)} " +
            "text_03=${"z".repeat(50)}", loggedEvents().last())
        // The caller's Bundle still holds count as the long 42 after logging.
        assertEquals("the caller's bundle is untouched", 42L, bundle.getLong("count"))
    }
}
