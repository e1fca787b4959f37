package com.syrolor.PrixCarburantFrance.Helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's choices (fuel, radius, tank size, first launch) in one preferences file.
 */
class SharedPreference(context: Context) {

    private val sharedPref: SharedPreferences =
        context.getSharedPreferences("PrixCarburantFrance", Context.MODE_PRIVATE)

    // null when the key was never saved.
    fun getValueString(key: String): String? = sharedPref.getString(key, null)

    // 0f when the key was never saved; MainActivity reads 0 as unset.
    fun getValueFloat(key: String): Float? = sharedPref.getFloat(key, 0f)

    fun save(key: String, value: String) {
        sharedPref.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Float) {
        sharedPref.edit().putFloat(key, value).apply()
    }
}
