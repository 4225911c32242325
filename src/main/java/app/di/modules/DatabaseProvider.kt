/*
 * Builds the Room database for a Koin definition by handing the scope's Android application to
 * provideRoomDatabase. The definition parameters are ignored.
 */
package app.di.modules

import garrorix.artistic.magic.filters.db.ArtisticValteZoDb
import garrorix.artistic.magic.filters.di.provideRoomDatabase

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DatabaseProvider : (Scope, DefinitionParameters) -> ArtisticValteZoDb {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ArtisticValteZoDb {
        return provideRoomDatabase(scope.androidApplication())
    }
}
