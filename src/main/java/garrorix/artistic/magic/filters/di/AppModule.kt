/*
 * Koin module that builds one Room database file named adf-db from the application context and
 * shares it and its EffectDao as singletons.
 */
package garrorix.artistic.magic.filters.di

import android.app.Application
import androidx.room.Room
import garrorix.artistic.magic.filters.db.ArtisticValteZoDb
import garrorix.artistic.magic.filters.db.EffectDao
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module
import org.koin.dsl.module

val appModule: Module = module {

    //Room
    single { provideRoomDatabase(androidApplication()) }
    // get() resolves the database single registered on the line above.
    single { provideEffectDao(get()) }

}

fun provideRoomDatabase(application: Application): ArtisticValteZoDb =
    Room.databaseBuilder(application, ArtisticValteZoDb::class.java, "adf-db").build()

fun provideEffectDao(db: ArtisticValteZoDb): EffectDao = db.effectDao()
