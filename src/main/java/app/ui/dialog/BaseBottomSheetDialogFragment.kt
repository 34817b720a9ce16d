package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base class for BottomSheetDialogFragments containing common functionality
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Updates bottom container to the expanded state when shown
        dialog.setOnShowListener(BottomSheetExpander(dialog))
        // The listener is attached before the dialog is returned, so it applies the first time the
        // dialog shows.
        return dialog
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
}
