// Stand-in for the Google Mobile Ads SDK (not served): its internal error logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzazw {
    public static void zzc(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
