/*
 * Wraps a click callback in a lambda that passes every click straight through to it.
 */
package com.syrolor.PrixCarburantFrance.Helpers

import android.view.View

@Suppress("FunctionName")
internal inline fun SafeClickListener(crossinline onSafeClick: (View) -> Unit): (View) -> Unit =
    {
        onSafeClick(it)
    }
