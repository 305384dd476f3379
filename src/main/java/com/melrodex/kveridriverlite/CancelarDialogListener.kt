/*
 * Dialog button handler that cancels the dialog whose button was pressed.
 */
package com.melrodex.kveridriverlite

import android.content.DialogInterface

class CancelarDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
