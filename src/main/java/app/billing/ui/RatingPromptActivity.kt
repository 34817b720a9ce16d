/*
 * Decides when to ask the user for an app rating and drives a chain of non-cancelable dialogs.
 * shouldPromptForRating reads launch counts and dates from defaultSharedPref, and
 * maybeShowSatisfactionGauge opens the gauge. In the gauge, "Not really" leads to the feedback
 * prompt and "Yes!" leads to the rate-app prompt. Each button logs its answer through trackEvent.
 * In the feedback and rate-app dialogs, every answer except "Remind me later" calls
 * disableRatingPrompts, which turns prompting off both for this instance and in preferences.
 * "Remind me later" instead stores today's date, which holds off the next prompt for ten days.
 * onCurrentDialogChanged re-shows a dialog using the same tag strings that were passed to
 * showDialog.
 */
package app.billing.ui

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import app.riddles.analytics.FirebaseLogger
import app.util.ToastHelper
import com.melnetec.riddles.R
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

abstract class RatingPromptActivity : BaseBillingActivity() {
    /**
     * Set once the gauge is shown or prompts are disabled. Unlike the preference, it is not
     * persisted, so it only blocks prompts for the life of this activity instance.
     */
    private var ratingPromptSuppressed = false

    fun shouldPromptForRating(): Boolean {
        // Make sure rating prompts haven't been explicitly disabled
        if (!defaultSharedPref.getBoolean("shouldPromptUserForRating", true)
            || ratingPromptSuppressed
        ) return false

        // Make sure it's time to prompt for rating, all of which must be true:
        // - The app was first opened at least 3 days ago and launched at least 5 times
        // - At least 10 days have passed since the user chose "Remind me later"
        // - The user has viewed at least 6 riddles in this session
        val rawDate = defaultSharedPref.getString("datePromptedForRating", null)
        // A missing or unparseable date becomes null, which the check below treats as never
        // deferred, so no ten-day wait applies.
        val datePromptedForRating: LocalDate? = try {
            if (rawDate.isNullOrEmpty()) null else LocalDate.parse(rawDate)
        } catch (e: Exception) {
            null
        }
        val firstOpenRawDate = defaultSharedPref.getString("appFirstOpenDate", null)
        // Falling back to today makes daysUsingApp 0, so a missing or corrupt first-open date
        // blocks the prompt rather than allowing it.
        val firstOpenDate: LocalDate = try {
            if (firstOpenRawDate.isNullOrEmpty()) LocalDate.now() else LocalDate.parse(firstOpenRawDate)
        } catch (e: Exception) {
            LocalDate.now()
        }

        val daysSinceLastPrompt =
            if (datePromptedForRating != null) ChronoUnit.DAYS.between(datePromptedForRating, LocalDate.now()) else null
        // Counts whole days between the dates. For example, a first open two days ago gives 2,
        // which fails the three-day minimum below.
        val daysUsingApp = ChronoUnit.DAYS.between(firstOpenDate, LocalDate.now())
        val appLaunchCount = defaultSharedPref.getLong("appLaunchCount", 0)
        val riddlesViewedThisSession =
            defaultSharedPref.getLong("riddlesViewedThisSession", 0)

        // Example: 12 days of use, 7 launches and a deferral 9 days ago give 9 < 10, so the result
        // is false. A day later the same values pass, provided at least 6 riddles were viewed.
        if (daysUsingApp < 3 || appLaunchCount < 5
            || (daysSinceLastPrompt != null && daysSinceLastPrompt < 10)
        ) return false
        return riddlesViewedThisSession >= 6
    }

    /**
     * Shows satisfaction gauge only if all conditions were met
     *
     * @return Whether the prompt is shown
     */
    fun maybeShowSatisfactionGauge(): Boolean {
        // Evaluates the conditions once and returns that same result, so callers learn whether the
        // gauge appeared.
        val shouldPromptForRating = shouldPromptForRating()
        if (shouldPromptForRating) {
            showSatisfactionGauge()
        }
        return shouldPromptForRating
    }

    fun showFeedbackPrompt() {
        val activity = this
        val dialog = AlertDialog.Builder(activity).apply {
            setMessage("Would you mind giving us some feedback?")
            setNegativeButton(
                "No thanks"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(
                    activity,
                    "give_feedback_dialog",
                    "no",
                    "Would you mind giving us some feedback?"
                )
                clearDialog()
                // Either answer ends rating prompts for good; only "Sure" goes on to
                // onFeedbackGiven.
                disableRatingPrompts(activity)
            }
            setPositiveButton(
                "Sure"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(
                    activity,
                    "give_feedback_dialog",
                    "yes",
                    "Would you mind giving us some feedback?"
                )
                clearDialog()
                disableRatingPrompts(activity)
                onFeedbackGiven()
            }
            // Non-cancelable, so the user must pick a button, which guarantees that an event is
            // logged and that prompts get disabled.
            setCancelable(false)
        }.create()
        showDialog(dialog, "giveFeedbackPrompt")
    }

    /**
     * Subclasses decide what giving feedback means; it is called after prompts are already
     * disabled.
     */
    abstract fun onFeedbackGiven()

    fun showRateAppPrompt() {
        val activity = this
        val dialog = AlertDialog.Builder(activity).apply {
            setTitle("Thank You")
            setMessage("We're so happy that you enjoy our riddles app! It'd be really helpful if you rated us on Google Play.")
            setNegativeButton(
                "No thanks"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(
                    activity,
                    "rate_app_dialog",
                    "no",
                    "We're so happy that you enjoy our riddles app! It'd be really helpful if you rated us on Google Play."
                )
                clearDialog()
                disableRatingPrompts(activity)
            }
            setNeutralButton(
                "Remind me later"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(
                    activity,
                    "rate_app_dialog",
                    "later",
                    "We're so happy that you enjoy our riddles app! It'd be really helpful if you rated us on Google Play."
                )
                clearDialog()
                // Stored as ISO-8601 text by LocalDate.toString, the form that LocalDate.parse
                // reads back in shouldPromptForRating. Prompts stay enabled and are only delayed
                // ten days.
                val editor: SharedPreferences.Editor = defaultSharedPref.edit()
                val today = LocalDate.now()
                editor.putString("datePromptedForRating", today.toString())
                editor.apply()
            }
            setPositiveButton(
                "Rate this app"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(
                    activity,
                    "rate_app_dialog",
                    "yes",
                    "We're so happy that you enjoy our riddles app! It'd be really helpful if you rated us on Google Play."
                )
                clearDialog()
                try {
                    val goToMarket = Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=${activity.packageName}".toUri()
                    )
                    // Checks whether any installed activity can open the market: URI; if none can,
                    // the web URL below is used instead.
                    val marketFound =
                        activity.packageManager.queryIntentActivities(goToMarket, 0)
                            .isNotEmpty()
                    if (marketFound) {
                        startActivity(goToMarket)
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "http://play.google.com/store/apps/details?id=${activity.packageName}".toUri()
                            )
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    // Reached when startActivity finds no handler for the chosen URI.
                    ToastHelper.makeToast(
                        activity,
                        "Uh oh! Something went wrong and we were unable to take you to Google Play.",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                // Prompts are disabled even if opening the store failed.
                disableRatingPrompts(activity)
            }

            setCancelable(false)
        }.create()
        showDialog(dialog, "rateAppPrompt")
    }

    /**
     * A dialog asking the user whether they're enjoying the app:
     * "Not really" then shows the feedback dialog,
     * "Yes!" shows the rate this app dialog
     */
    fun showSatisfactionGauge() {
        // Set before the dialog appears, so later maybeShowSatisfactionGauge calls in this
        // instance return false while the chain is open and after it closes.
        ratingPromptSuppressed = true
        val activity = this
        val dialog = AlertDialog.Builder(activity).apply {
            setMessage("Are you enjoying this app?")
            setNegativeButton(
                "Not really"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(activity, "satisfied_gauge_dialog", "no", "Are you enjoying this app?")
                clearDialog()
                showFeedbackPrompt()
            }
            setPositiveButton(
                "Yes!"
            ) { _: DialogInterface?, _: Int ->
                trackEvent(activity, "satisfied_gauge_dialog", "yes", "Are you enjoying this app?")
                clearDialog()
                showRateAppPrompt()
            }
            setCancelable(false)
        }.create()
        showDialog(dialog, "satisfactionGauge")
    }

    /**
     * Rebuilds whichever rating dialog the tag names. The tags must stay equal to those passed to
     * showDialog, and unknown tags go to the base class.
     */
    override fun onCurrentDialogChanged(currentDialog: String?) {
        when (currentDialog) {
            "giveFeedbackPrompt" -> showFeedbackPrompt()
            "rateAppPrompt" -> showRateAppPrompt()
            "satisfactionGauge" -> showSatisfactionGauge()
            else -> super.onCurrentDialogChanged(currentDialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Logs an analytics event carrying the dialog's prompt and the user's response
         */
        fun trackEvent(
            activity: RatingPromptActivity,
            eventName: String?,
            response: String?,
            question: String?
        ) {
            // The question text and the button's response word go into the event bundle under
            // fixed keys. eventName must be non-null and analytics must be a FirebaseLogger,
            // otherwise the logging call throws.
            val bundle = Bundle().apply {
                putString("prompt", question)
                putString("response", response)
            }
            (activity.analytics as FirebaseLogger).logEvent(eventName!!, bundle)
        }

        fun disableRatingPrompts(activity: RatingPromptActivity) {
            // Sets the in-memory flag for the current instance and persists the preference for
            // later launches; apply writes the preference asynchronously.
            activity.ratingPromptSuppressed = true
            val editor: SharedPreferences.Editor = activity.defaultSharedPref.edit()
            editor.putBoolean("shouldPromptUserForRating", false)
            editor.apply()
        }
    }
}
