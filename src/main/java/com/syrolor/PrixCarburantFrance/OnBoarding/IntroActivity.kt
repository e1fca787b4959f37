/*
 * Onboarding screen that pages horizontally through two fragments, Page1 and Page2, in a
 * ViewPager2 with a circle indicator. onCreate must bind the views before it builds the adapter.
 * The indicator is attached only after the adapter is set. The pages call back into swipeRight and
 * swipeLeft to move between each other.
 */
package com.syrolor.PrixCarburantFrance.OnBoarding

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.syrolor.PrixCarburantFrance.R

import java.util.ArrayList

import me.relex.circleindicator.CircleIndicator3

class IntroActivity : AppCompatActivity() {

    private lateinit var viewPager : ViewPager2
    private lateinit var indicator : CircleIndicator3

    private val data: MutableList<String> = ArrayList<String>()
    private val fragmentList = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        castView()
        addToList()

        fragmentList.add(Page1())
        fragmentList.add(Page2())


        viewPager.adapter = PagerTuto(this, fragmentList)

        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        indicator.setViewPager(viewPager)

    }

    private fun castView(){
        viewPager = findViewById(R.id.view_pager2)
        indicator = findViewById(R.id.indicator)
    }

    /*
    * Fonctions appelées depuis les fragments
    *
    * Sert à naviguer entre les fragments
    * */
    fun swipeRight(x : Int){
        if (x < 3){
            viewPager.currentItem = x + 1
        }
    }

    /**
     * Moves one page back from index x. When x is 0 nothing happens, since there is no page before
     * the first.
     */
    fun swipeLeft(x : Int){
        if (x > 0 )
            viewPager.currentItem = x - 1
    }

    private fun addToList(){

        var item = 1
        while (item < 4){
            data.add("item $item")
            item++
        }

    }

}
