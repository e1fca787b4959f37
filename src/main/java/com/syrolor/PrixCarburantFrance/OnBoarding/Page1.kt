/*
 * First onboarding page: it inflates its layout and makes its next card move the host
 * IntroActivity's pager to index 1.
 */
package com.syrolor.PrixCarburantFrance.OnBoarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.R

class Page1 : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.page1, container, false)

        view.findViewById<CardView>(R.id.boutNext).apply {
            // The cast requires this fragment to be hosted by IntroActivity; any other host throws
            // a ClassCastException.
            setSafeOnClickListener {
                (activity as IntroActivity).swipeRight(1)
            }
        }

        return view
    }

    /**
     * Member extension, usable only inside this fragment, that registers the lambda through a
     * SafeClickListener.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener { onSafeClick(it) }
        setOnClickListener(safeClickListener)
    }
}
