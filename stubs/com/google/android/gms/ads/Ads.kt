// Stand-in for the Google Mobile Ads SDK (not served): an ad service that answers "no fill" (nothing
// loads, load callbacks get error 3) unless a test sets MobileAds.testFill, which serves test ads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** Test switch: while true every load fills with a test ad. Nothing in the app sets it. */
    @JvmStatic
    var testFill = false

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // The listener runs at once on the caller's thread with an empty status; the SDK calls it
        // later, after its adapters have initialised.
        listener.onInitializationComplete(object : InitializationStatus {})
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdClosed() {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

class InterstitialAd(context: Context?) {
    /**
     * adUnitId is stored but never read here, so every unit gets the same result.
     */
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = MobileAds.testFill
        // Both callbacks fire inside loadAd, before it returns; the SDK reports load results
        // later.
        if (isLoaded) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    fun show() {
        if (!isLoaded) return
        // Used up before the callbacks, so onAdClosed may load the next one.
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}

class AdLoader private constructor(
    private val nativeAdListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        if (MobileAds.testFill) {
            nativeAdListener?.onUnifiedNativeAdLoaded(UnifiedNativeAd())
        } else {
            adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    class Builder(context: Context?, adUnitId: String) {
        private var nativeAdListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) =
            apply { nativeAdListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(nativeAdListener, adListener)
    }
}

/** A banner: empty, or a "Test ad" text once a filled load has happened. */
class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun loadAd(request: AdRequest) {
        if (MobileAds.testFill && childCount == 0) {
            addView(TextView(context).apply { text = "Test ad" })
        }
    }
}
