/*
 * Collects free-text feedback and an optional email. On the send menu action it either logs them
 * as an analytics event and closes, or shows a dialog when the text is blank. The riddle number
 * and source are read once from the launching intent in onCreate and attached to the logged event.
 * A text watcher keeps the character counter in step with the text length, while a length filter
 * caps the input.
 */
package com.melnetec.riddles.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.riddles.analytics.FirebaseLogger
import app.billing.ui.EmptyDialogClickListener
import app.billing.ui.FeedbackDismissListener
import app.billing.ui.ToolbarActivity
import app.util.TargetTextWatcher
import app.util.ToastHelper
import com.melnetec.riddles.R
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * Provides functionality to send feedback to the developers.
 */

class FeedbackActivity : ToolbarActivity() {

    // Null when the launching intent has no such extra, so the event then holds no riddle number
    // instead of the default 0.
    private var riddleNumber : Long? = null
    private var feedbackSource : String? = null

    companion object {
        // Maximum feedback length and the length above which the counter is shown
        const val MAX_TEXT_LENGTH: Int = 2000
        /**
         * With a 2000 limit this is 2000 - 250 = 1750, so the counter appears only once the text
         * reaches 1751 characters.
         */
        const val COUNT_THRESHOLD: Int = MAX_TEXT_LENGTH - (MAX_TEXT_LENGTH / 8)
    }

    /**
     * Updates the maximum length and visibility of the feedback counter.
     */
    private fun updateCounter() {
        feedbackTextContainer.counterMaxLength = MAX_TEXT_LENGTH
        // Recomputed on every text change, so the counter hides again if the text shrinks back to
        // 1750 characters or fewer.
        feedbackTextContainer.isCounterEnabled = feedbackText.text.toString().length > COUNT_THRESHOLD
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)

        // hasExtra is checked first because getLongExtra alone cannot tell a missing extra from a
        // real 0.
        riddleNumber = if (intent.hasExtra("riddleNumber")) {
            intent.getLongExtra("riddleNumber", 0)
        } else {
            null
        }

        feedbackSource = if (intent.hasExtra("feedbackSource")) {
            intent.getStringExtra("feedbackSource")
        } else {
            null
        }

        updateCounter()

        // Adds the length limit to the existing input filters
        feedbackText.filters = feedbackText.filters +
                arrayOf(InputFilter.LengthFilter(MAX_TEXT_LENGTH))
        // Runs updateCounter on each text change the watcher reports.
        feedbackText.addTextChangedListener(object : TargetTextWatcher<AppCompatEditText>(feedbackText) {
            override fun onTextChanged(target: AppCompatEditText, s: Editable) = updateCounter()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Validation result. Contains a flag indicating if result is valid,
     * and also optional error message for possible validation errors.
     */
    private class ValidationResult(val valid: Boolean, val messageForUser: String)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send_feedback) {
            // Blank covers both empty text and text of only whitespace, so such feedback is never
            // logged.
            val validationResult = if (feedbackText.text.isNullOrBlank()) {
                ValidationResult(false,
                        "Write your feedback before sending.")
            } else {
                ValidationResult(true, "")
            }

            if (validationResult.valid) {
                // Only feedback of at least three words is logged
                val feedbackWords = feedbackText.text.toString().split("\\s+".toRegex())
                if (feedbackWords.size >= 3) {
                    val bundle = Bundle()
                    // An empty email field is stored as null rather than as an empty string.
                    bundle.putString("feedback_email", if (feedbackEmail.text.isNullOrEmpty()) {
                        null
                    } else {
                        feedbackEmail.text.toString()
                    })
                    bundle.putString("feedback_text", feedbackText.text.toString())
                    bundle.putString("feedback_riddle_number", riddleNumber?.toString())
                    bundle.putString("feedback_source", feedbackSource)
                    (analytics as FirebaseLogger).logEvent("feedback", bundle)
                }

                ToastHelper.makeToast(this,
                        "Your feedback has been sent.",
                        Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // The message comes from the failed validation result. The dismiss listener is
                // given this activity.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(validationResult.messageForUser)
                        .setPositiveButton("OK", EmptyDialogClickListener)
                        .setOnDismissListener(FeedbackDismissListener(this))
                val dialog = builder.create()
                showDialog(dialog, null)
            }
            // Returning true marks the send action as consumed, whether validation passed or
            // failed.
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
