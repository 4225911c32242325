/*
 * Builds a ValteZoRepository around the EffectDao fetched by type from the Koin scope, with no
 * qualifier. The definition parameters are not consulted.
 */
package app.di.modules

import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.repository.ValteZoRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ValteZoRepositoryProvider : (Scope, DefinitionParameters) -> ValteZoRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ValteZoRepository {
        return ValteZoRepository(scope.get(EffectDao::class, null, null))
    }
}
