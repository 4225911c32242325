/*
 * Constructs a HomeRepository for Koin from the EffectDao resolved in the given scope. The
 * repository therefore gets whichever EffectDao instance the scope's definition supplies.
 */
package app.di.modules

import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.repository.HomeRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeRepositoryProvider : (Scope, DefinitionParameters) -> HomeRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeRepository {
        // Same unqualified EffectDao lookup as ValteZoRepository; definition parameters are
        // ignored.
        return HomeRepository(scope.get(EffectDao::class, null, null))
    }
}
