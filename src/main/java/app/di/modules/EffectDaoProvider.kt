/*
 * Looks up the database in the Koin scope by type alone, with no qualifier or parameters, and
 * passes it to provideEffectDao to obtain the EffectDao.
 */
package app.di.modules

import garrorix.artistic.magic.filters.db.ArtisticValteZoDb
import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.di.provideEffectDao

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object EffectDaoProvider : (Scope, DefinitionParameters) -> EffectDao {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EffectDao {
        return provideEffectDao(scope.get(ArtisticValteZoDb::class, null, null))
    }
}
