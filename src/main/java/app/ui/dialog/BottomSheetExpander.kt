package app.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.melnetec.riddles.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * OnShowListener using behaviour of the given [dialog] to expand its bottom container
 *
 * @param dialog dialog to access containers of
 */
class BottomSheetExpander(private val dialog: Dialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        val container = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // as? yields null when the view is missing or not a FrameLayout, and onShow then leaves
        // the sheet unchanged.
        val bottomSheetContainer = container as? FrameLayout
        
        if (bottomSheetContainer != null) {
            val behaviour = BottomSheetBehavior.from(bottomSheetContainer)
            // Expanding on show skips the collapsed peek height.
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }
}
