// Stand-in for the Google Mobile Ads SDK (not served): initialization callback types.
package com.google.android.gms.ads.initialization

/**
 * Empty here; the SDK's status gives each adapter's state.
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
