package com.syrolor.PrixCarburantFrance

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.OnBoarding.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAndIntroTest {

    private fun launchSplash(): Intent? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstLaunchGoesToOnboardingAndLaterOnesToTheMap() {
        assertEquals(IntroActivity::class.java.name, launchSplash()!!.component!!.className)
        val preference = SharedPreference(RuntimeEnvironment.getApplication())
        assertEquals("e10", preference.getValueString("preferedGaz"))
        assertEquals(MainActivity::class.java.name, launchSplash()!!.component!!.className)
    }
}
