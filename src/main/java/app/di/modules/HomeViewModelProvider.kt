/*
 * Creates a HomeViewModel for Koin by resolving a HomeRepository from the scope by type alone. No
 * qualifier or definition parameters are passed on.
 */
package app.di.modules

import garrorix.artistic.magic.filters.repository.HomeRepository
import garrorix.artistic.magic.filters.viewmodel.HomeViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeViewModelProvider : (Scope, DefinitionParameters) -> HomeViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeViewModel {
        return HomeViewModel(scope.get(HomeRepository::class, null, null))
    }
}
