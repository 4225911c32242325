package app.di

import garrorix.artistic.magic.filters.ArtisticValteZo
import garrorix.artistic.magic.filters.di.appModule
import garrorix.artistic.magic.filters.di.valteZoModule
import garrorix.artistic.magic.filters.di.homeModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication

class KoinSetup(private val filter: ArtisticValteZo) : (KoinApplication) -> Unit {
    override fun invoke(application: KoinApplication) {
        application.apply {
            androidLogger()
            // The filter instance becomes the Android context, so androidApplication() lookups
            // resolve to it.
            androidContext(filter)
            modules(listOf(appModule, homeModule, valteZoModule))
        }
    }
}
