/*
 * Shows a loaded native ad in the fragment's layout. It inflates ad_native_unified, lets the
 * fragment fill it from the ad, and places it in adContainerLoader.
 */
package app.valtezo.listeners

import android.view.View
import android.widget.FrameLayout
import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.fragment.ValteZoFragment
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class UnifiedNativeAdLoadedListener(private val fragment: ValteZoFragment, private val view: View) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        val adView = fragment.layoutInflater.inflate(garrorix.artistic.magic.effect.R.layout.ad_native_unified, null) as UnifiedNativeAdView
        fragment.populateUnifiedNativeAdView(unifiedNativeAd, adView)
        // Clearing first means each newly loaded ad replaces whatever the container held.
        view.findViewById<FrameLayout>(R.id.adContainerLoader).removeAllViews()
        view.findViewById<FrameLayout>(R.id.adContainerLoader).addView(adView)
    }
}
