/*
 * Creates a ValteZoViewModel for Koin by injecting the ValteZoRepository looked up by type in the
 * scope. Parameters passed to the definition are ignored.
 */
package app.di.modules

import garrorix.artistic.magic.filters.repository.ValteZoRepository
import garrorix.artistic.magic.filters.viewmodel.ValteZoViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ValteZoViewModelProvider : (Scope, DefinitionParameters) -> ValteZoViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ValteZoViewModel {
        return ValteZoViewModel(scope.get(ValteZoRepository::class, null, null))
    }
}
