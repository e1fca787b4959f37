/*
 * Stand-in for the Google Mobile Ads SDK's native ads: the types the app fills an ad view with.
 * The stand-in loader never loads one.
 */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract val advertiser: String?

    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {}
}
