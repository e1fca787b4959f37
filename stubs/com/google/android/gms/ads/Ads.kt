/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the loader
 * answers no ad (onAdFailedToLoad), so the ad frames stay empty. Called members only.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
    fun initialize(context: Context, listener: (Any?) -> Unit) {}
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdLoader private constructor(private val listener: AdListener?) {

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdFailedToLoad(LoadAdError(3, "No fill: no ad service here"))
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null

        fun forNativeAd(onNativeAdLoaded: (NativeAd) -> Unit) = this

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }

        fun build() = AdLoader(listener)
    }
}
