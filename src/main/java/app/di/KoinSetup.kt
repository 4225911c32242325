/*
 * Configures a Koin application when invoked. It first turns on Android logging, then registers
 * the application as the Android context, and finally loads the app, home and ValteZo modules
 * together in one call. The context must be set before any module definition asks for the
 * application.
 */
package app.di

import garrorix.artistic.magic.filters.ArtisticValteZo
import garrorix.artistic.magic.filters.di.appModule
import garrorix.artistic.magic.filters.di.valteZoModule
import garrorix.artistic.magic.filters.di.homeModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication

class KoinSetup(private val application: ArtisticValteZo) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.apply {
            androidLogger()
            // The application becomes the Android context, so androidApplication() lookups
            // resolve to it.
            androidContext(application)
            modules(listOf(appModule, homeModule, valteZoModule))
        }
    }
}
