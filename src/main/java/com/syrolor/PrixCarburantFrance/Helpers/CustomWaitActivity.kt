package com.syrolor.PrixCarburantFrance.Helpers

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

import com.syrolor.PrixCarburantFrance.R

/**
 * A wait dialog with a message, open until hideWaitDialog.
 */
class CustomWaitActivity {

    private var dialog: Dialog? = null

    fun showWaitDialog(activity: Activity, msg: String) {
        dialog = Dialog(activity).apply {
            setContentView(R.layout.custom_wait)
            setCancelable(false)
            findViewById<TextView>(R.id.waitMessage).text = msg
            show()
        }
    }

    // Dialog.dismiss may be called from any thread: it posts to the dialog's own thread.
    fun hideWaitDialog() {
        dialog?.dismiss()
    }
}
