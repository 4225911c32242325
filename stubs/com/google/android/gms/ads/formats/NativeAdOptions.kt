// Stand-in for the Google Mobile Ads SDK (not served): native ad options (none are read).
package com.google.android.gms.ads.formats

class NativeAdOptions {
    /**
     * This Builder has no setters, unlike the SDK's.
     */
    class Builder {
        fun build() = NativeAdOptions()
    }
}
