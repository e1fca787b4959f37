/*
 * Robolectric tests of the start-up flow: the splash screen's choice of next screen, its behaviour
 * across a recreate, and the onboarding pages that save the chosen fuel. Looper time is advanced
 * with idleFor so the splash delay passes, and started intents are read back from the shadows.
 */
package com.syrolor.PrixCarburantFrance

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.OnBoarding.IntroActivity
import com.syrolor.PrixCarburantFrance.OnBoarding.Page1
import com.syrolor.PrixCarburantFrance.OnBoarding.Page2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAndIntroTest {

    /**
     * Five seconds of looper time lets the splash delay run out before its started intent is read.
     */
    private fun launchSplash(): Intent? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Back from the next screen must not return to the splash.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstLaunchGoesToOnboardingAndLaterOnesToTheMap() {
        // The preferences persist between the two splash launches within this test, so the first
        // launch's saved default is still there for the second.
        val preference = SharedPreference(RuntimeEnvironment.getApplication())
        assertEquals(IntroActivity::class.java.name, launchSplash()!!.component!!.className)
        assertEquals("e10", preference.getValueString("preferedGaz"))
        // Once the user's own fuel is saved, the splash goes to the map and leaves that choice
        // untouched.
        preference.save("preferedGaz", "gazole")
        assertEquals(MainActivity::class.java.name, launchSplash()!!.component!!.className)
        assertEquals("gazole", preference.getValueString("preferedGaz"))
    }

    @Test
    fun aSplashRotatedBeforeItsEndStartsTheNextScreenOnce() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Recreating two seconds in, before the delay ends, must not yield a second start from the
        // old instance.
        splash.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val application = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(IntroActivity::class.java.name, application.nextStartedActivity.component!!.className)
        // nextStartedActivity consumes the queue, so null here means exactly one screen was
        // started.
        assertNull(application.nextStartedActivity)
    }

    @Test
    fun onboardingPage2SavesTheTappedFuelAndOpensTheMap() {
        SharedPreference(RuntimeEnvironment.getApplication()).save("preferedGaz", "e10")
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page1 = intro.supportFragmentManager.fragments.single { it is Page1 }
        // Page1's next button moves the pager to the second page.
        page1.requireView().findViewById<View>(R.id.boutNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, intro.findViewById<ViewPager2>(R.id.view_pager2).currentItem)

        val page2 = intro.supportFragmentManager.fragments.single { it is Page2 }.requireView()
        val fuels = page2.findViewById<RecyclerView>(R.id.carbuIntroRecycler)
        fun colourOf(position: Int) = fuels.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<CardView>(R.id.cardBackground).cardBackgroundColor.defaultColor
        val highlight = ContextCompat.getColor(intro, R.color.introCellColor)
        // With e10 saved, position 2 starts highlighted; tapping position 1 saves sp98, moves the
        // highlight there and clears position 2 to transparent.
        assertEquals(highlight, colourOf(2))
        fuels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sp98", SharedPreference(intro).getValueString("preferedGaz"))
        assertEquals(highlight, colourOf(1))
        assertEquals(ContextCompat.getColor(intro, R.color.transparent), colourOf(2))

        page2.findViewById<View>(R.id.boutNext).performClick()
        // Page2's next button opens the map screen.
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }
}
