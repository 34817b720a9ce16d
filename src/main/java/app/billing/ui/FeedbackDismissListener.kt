/*
 * Clears the feedback activity's stored dialog and key whenever a dialog using this listener is
 * dismissed.
 */
package app.billing.ui

import android.content.DialogInterface
import com.melnetec.riddles.activity.FeedbackActivity

class FeedbackDismissListener(private val activity: FeedbackActivity) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        activity.clearDialog()
    }
}
