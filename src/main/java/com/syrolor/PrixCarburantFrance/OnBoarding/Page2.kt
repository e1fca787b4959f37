/*
 * Second onboarding page: it lists the supported fuel types in a three-column grid and lets the
 * user leave onboarding for MainActivity. Each name in dataEss becomes one CellModelSettingCarbu,
 * in array order. That list is handed to RecyclerViewIntroCarbu as its adapter data.
 */
package com.syrolor.PrixCarburantFrance.OnBoarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.MainActivity
import com.syrolor.PrixCarburantFrance.R
import com.syrolor.PrixCarburantFrance.SettingCarbuRecycler.CellModelSettingCarbu
import com.syrolor.PrixCarburantFrance.SettingCarbuRecycler.RecyclerViewIntroCarbu

import java.util.ArrayList

class Page2 : Fragment() {

    /**
     * The order here is the order of the grid cells. Six names over three columns give two full
     * rows.
     */
    val dataEss = arrayOf(
        "Gazole",
        "SP98",
        "E10",
        "SP95",
        "GPLc",
        "E85"
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.page2, container, false)

        view.findViewById<CardView>(R.id.boutNext).apply {
            setSafeOnClickListener {
                // Starts MainActivity on top of the current stack; the intro activity is not
                // finished here.
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }
        }

        val cellModelSettingCarbu : ArrayList<CellModelSettingCarbu> = arrayListOf()

        for (i in dataEss.indices) {
            cellModelSettingCarbu.add(CellModelSettingCarbu(dataEss[i]))
        }

        view.findViewById<RecyclerView>(R.id.carbuIntroRecycler).apply {
            // Three spans, vertical, not reversed: cells fill left to right, then wrap to a new
            // row after every three items.
            layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            adapter = RecyclerViewIntroCarbu(cellModelSettingCarbu)
        }

        return view
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener { onSafeClick(it) }
        setOnClickListener(safeClickListener)
    }
}
