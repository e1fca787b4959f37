package com.syrolor.PrixCarburantFrance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import androidx.appcompat.app.AppCompatActivity

import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.OnBoarding.IntroActivity

private const val LOG_TAG = "SplashActivity"
/**
 * Splash duration in seconds; createTimer converts it to milliseconds.
 */
private const val COUNTER_TIME = 5L

class SplashScreenActivity : AppCompatActivity() {

    // remaining time in timer, in seconds
    private var secondsRemaining: Long = 0
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        // on below line creating a new timer.
        createTimer(COUNTER_TIME)
        // The default "e10" is written only when the key is absent, so a user's existing choice is
        // kept.
        val sharedPreference = SharedPreference(this)

        // Check if there is no existing preference for selected gas
        if (sharedPreference.getValueString("preferedGaz") == null) {
            // If no preference is found, save "e10" as the default gas preference
            sharedPreference.save("preferedGaz", "e10")
        }

    }


    // on below line we are creating a count down timer as
    // parameters we are passing counter time as milliseconds
    private fun createTimer(time: Long) {
        // Seconds are converted to milliseconds, so 5 becomes a 5000 ms countdown with a tick
        // every 1000 ms.
        countDownTimer = object : CountDownTimer(time * 1000, 1000) {
            // on below line we are calling on tick method
            override fun onTick(millisUntilFinished: Long) {
                // on below line we are setting the value for remaining seconds
                // and adding 1 to the time.
                secondsRemaining = ((millisUntilFinished / 1000) + 1)
            }

            // on below line we are calling on finish method
            override fun onFinish() {
                // on below line we are starting main activity.
                secondsRemaining = 0
                startMainActivity()
            }
        }.start()
    }

    // A splash that is left or rotated starts nothing: its timer ends with it.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    // on below line we are loading our second activity.
    fun startMainActivity() {

        val sharedPreference = SharedPreference(this@SplashScreenActivity)
        // The flag is saved before the intro starts, so the intro opens only once. Every later
        // launch goes straight to MainActivity.
        if (sharedPreference.getValueString("FirstLaunch") == null) {
            sharedPreference.save("FirstLaunch", "Done")
            val i = Intent(this@SplashScreenActivity, IntroActivity::class.java)
            startActivity(i)
        } else {
            val i = Intent(this@SplashScreenActivity, MainActivity::class.java)
            startActivity(i)

        }
        // Back from the next screen leaves the app instead of returning to a finished splash.
        finish()

    }


}
