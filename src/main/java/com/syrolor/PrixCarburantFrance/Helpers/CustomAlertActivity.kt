/*
 * Shows a one-off alert dialog with a message, an image found by drawable name at run time, and a
 * close card that dismisses it.
 */
package com.syrolor.PrixCarburantFrance.Helpers

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.syrolor.PrixCarburantFrance.R

/**
 * An alert: the message, the drawable named picture, and a button that closes it.
 */
class CustomAlertActivity {

    fun showDialog(activity: Activity, msg: String, picture: String) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.custom_alert)
        dialog.findViewById<TextView>(R.id.alertMessage).text = msg
        // getIdentifier resolves the name at run time and gives 0 when no drawable of that name
        // exists in this package.
        dialog.findViewById<ImageView>(R.id.alertImage).setImageResource(
            activity.resources.getIdentifier(picture, "drawable", activity.packageName))
        dialog.findViewById<CardView>(R.id.alertCloseButton).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
