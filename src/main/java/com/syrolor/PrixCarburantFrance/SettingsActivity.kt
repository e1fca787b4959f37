/*
 * Lets the user pick a fuel and edit the search radius and tank size. Both fields start from the
 * saved floats, shown as whole numbers. The fuel grid has three columns, filled from dataEss in
 * its order. The save card writes only the fields that parse.
 */
package com.syrolor.PrixCarburantFrance

import android.app.Activity
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.SettingCarbuRecycler.CellModelSettingCarbu
import com.syrolor.PrixCarburantFrance.SettingCarbuRecycler.RecyclerViewSettingCarbu

/**
 * The user's fuel, search radius (m) and tank size (L). The fuel is saved on tap; the save button
 * saves the two numbers and returns RESULT_OK, on which MainActivity runs checkPref().
 */
class SettingsActivity : AppCompatActivity() {

    val dataEss = arrayOf("Gazole", "SP98", "E10", "SP95", "GPLc", "E85")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val preference = SharedPreference(this)
        val radiusField = findViewById<EditText>(R.id.radiusField)
        val reservoirField = findViewById<EditText>(R.id.reservoirField)
        // toInt truncates, so a saved 4000.5 shows as 4000; a key never saved reads as 0f and
        // shows as 0.
        radiusField.setText(preference.getValueFloat("mainRadius")!!.toInt().toString())
        reservoirField.setText(preference.getValueFloat("contenanceReservoir")!!.toInt().toString())

        findViewById<RecyclerView>(R.id.settingCarbuRecycler).apply {
            layoutManager = GridLayoutManager(this@SettingsActivity, 3, GridLayoutManager.VERTICAL, false)
            adapter = RecyclerViewSettingCarbu(ArrayList(dataEss.map { CellModelSettingCarbu(it) }))
        }

        findViewById<CardView>(R.id.saveButton).setOnClickListener(SafeClickListener {
            // Text that does not parse as a float, such as empty or letters, leaves the saved
            // value as it was, and the result is still RESULT_OK.
            radiusField.text.toString().toFloatOrNull()?.let { preference.save("mainRadius", it) }
            reservoirField.text.toString().toFloatOrNull()?.let { preference.save("contenanceReservoir", it) }
            setResult(Activity.RESULT_OK)
            finish()
        })
    }
}
