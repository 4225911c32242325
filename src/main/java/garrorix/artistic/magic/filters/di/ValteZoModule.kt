/*
 * Koin module that registers a singleton built by ValteZoRepositoryProvider and a ValteZoViewModel
 * whose constructor argument comes from get().
 */
package garrorix.artistic.magic.filters.di

import app.di.modules.ValteZoRepositoryProvider
import garrorix.artistic.magic.filters.viewmodel.ValteZoViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val valteZoModule: Module = module {
    // One repository instance is shared by every ValteZoViewModel.
    single(definition = ValteZoRepositoryProvider)
    // Koin's viewModel scope ties each instance to its ViewModelStoreOwner.
    viewModel { ValteZoViewModel(get()) }
}
