// Stand-in for the Google Mobile Ads SDK (not served): the native ad, here only ever the test ad
// served while MobileAds.testFill is set. Java so that Kotlin callers see platform types.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /**
     * Every getter here returns a fixed value; the SDK's return the served ad's assets, any of
     * which may be null.
     */
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Served by the ads stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return 4.0;
    }

    public void destroy() {
    }
}
