/*
 * Offers one call that runs the repository's effect-list setup in a coroutine bound to this
 * ViewModel's lifetime.
 */
package garrorix.artistic.magic.filters.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import garrorix.artistic.magic.filters.repository.HomeRepository
import kotlinx.coroutines.launch

/**
 * ViewModel that initializes the effect list.
 */

class HomeViewModel(private val repository: HomeRepository) : ViewModel() {

    fun initializeEffectList(context : Context) {
        // The caller gets no result back, and the work is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            repository.initializeEffectsList(context)
        }
    }
}
