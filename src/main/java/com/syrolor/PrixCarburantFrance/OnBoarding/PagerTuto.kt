/*
 * Supplies ViewPager2 with onboarding pages by returning the fragment stored at each position of
 * the list it was given, so the page count equals that list's size.
 */
package com.syrolor.PrixCarburantFrance.OnBoarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

/**
 * Adapter utilisé pour afficher les fragments du tuto pour l'utilisateur
 */
class PagerTuto(fa: FragmentActivity, private val fragments: ArrayList<Fragment>) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
