/*
 * Application subclass that, when the process starts, initializes mobile ads, starts Koin with
 * KoinSetup and then initializes Kotpref, before any activity is created.
 */
package garrorix.artistic.magic.filters

import android.app.Application

import com.chibatching.kotpref.Kotpref
import com.google.android.gms.ads.MobileAds

import app.di.KoinSetup
import org.koin.core.context.startKoin

class ArtisticValteZo : Application() {
    /*
    For disabling delete prompt alert
     */
    companion object {
        var showDeleteDialog: Boolean = true
    }

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this) {}
        startKoin(KoinSetup(this))
        Kotpref.init(this)
    }
}
