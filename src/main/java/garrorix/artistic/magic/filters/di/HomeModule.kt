/*
 * Registers one shared HomeRepository and a Koin-scoped HomeViewModel, and each get() is resolved
 * by type from the loaded modules.
 */
package garrorix.artistic.magic.filters.di

import garrorix.artistic.magic.filters.repository.HomeRepository
import garrorix.artistic.magic.filters.viewmodel.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val homeModule: Module = module {
    single { HomeRepository(get()) }
    viewModel { HomeViewModel(get()) }
}
