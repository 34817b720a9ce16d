/*
 * Bottom sheet where the user picks image or text sharing and then confirms once or always. The
 * choice lives in shareFormat: it starts at the provider default, is restored from saved state in
 * onCreateView, changes on row clicks, which also refresh the highlight, and is saved again in
 * onSaveInstanceState. Either button hands the current choice to the host activity through
 * ShareListener.
 */
package app.riddles.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import app.riddles.share.ShareFormat
import app.riddles.share.ShareFormatProvider
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.melnetec.riddles.R

class ShareBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Implemented by the host activity; alwaysShare is false from the just-once button and true
     * from the always button.
     */
    interface ShareListener {
        fun onShare(sheet: ShareBottomSheet, shareFormat: ShareFormat, alwaysShare: Boolean)
    }

    companion object {
        /**
         * If the activity does not implement ShareListener, the safe cast gives null and the click does
         * nothing.
         */
        fun notifyListener(sheet: ShareBottomSheet, alwaysShare: Boolean) {
            (sheet.activity as? ShareListener)?.onShare(
                    sheet,
                    sheet.shareFormat,
                    alwaysShare
            )
        }
    }


    /**
     * Current selection; it is read at click time, so a button sends whichever row was chosen
     * last.
     */
    private var shareFormat: ShareFormat = ShareFormatProvider.instance.getDefaultFormat()

    /**
     * Assigned in onCreateView; updateBackgrounds must not run before that, or the lateinit access
     * throws.
     */
    private lateinit var shareAsImage: LinearLayout
    private lateinit var shareAsText: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflater.inflate(R.layout.share_as_bottom_sheet_dialog, c, false)
        // Key must match the one written in onSaveInstanceState(). toString gives the enum name, so valueOf restores
        // it exactly.
        savedInstanceState?.getString("selectedShareFormat")?.let {
            shareFormat = ShareFormat.valueOf(it)
        }

        shareAsImage = v.findViewById(R.id.shareAsImageLayout) as LinearLayout
        shareAsText = v.findViewById(R.id.shareAsTextLayout) as LinearLayout
        // Row clicks only change the selection and highlight; nothing reaches the listener until a
        // button is pressed.
        shareAsImage.setOnClickListener {
            shareFormat = ShareFormat.IMAGE
            updateBackgrounds()
        }
        shareAsText.setOnClickListener {
            shareFormat = ShareFormat.TEXT
            updateBackgrounds()
        }

        val justOnceButton = v.findViewById(R.id.justOnceShareButton) as AppCompatButton
        val alwaysShareButton = v.findViewById(R.id.alwaysShareButton) as AppCompatButton
        justOnceButton.setOnClickListener { notifyListener(this, false) }
        alwaysShareButton.setOnClickListener { notifyListener(this, true) }

        // Applies the default or restored selection to the rows before any click.
        updateBackgrounds()

        return v
    }

    /**
     * Sets both rows every time, the selected one to light grey and the other to transparent, so
     * exactly one stays highlighted; it reads resources, so the fragment must be attached.
     */
    internal fun updateBackgrounds() {
        when (shareFormat) {
            ShareFormat.IMAGE -> {
                shareAsImage.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorVeryLightGrey, context?.theme))
                shareAsText.setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.transparent, context?.theme))
            }
            ShareFormat.TEXT -> {
                shareAsImage.setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.transparent, context?.theme))
                shareAsText.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorVeryLightGrey, context?.theme))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as the enum name for onCreateView() to read back with valueOf.
        outState.putString("selectedShareFormat", shareFormat.toString())
    }

    /**
     * Only forwards to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
