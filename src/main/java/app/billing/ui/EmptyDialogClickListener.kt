package app.billing.ui

import android.content.DialogInterface

object EmptyDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Buttons using this listener need no action on click.
    }
}
