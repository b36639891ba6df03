package net.zalmeza.telestense.ui.activities

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Dismiss a [AlertDialog], on attaching this [View.OnClickListener]
 */
internal class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
    }
}
