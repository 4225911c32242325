/*
 * Connects the repository to the UI through LiveData. The effect list is relayed from the
 * repository's own LiveData. Each compressed image gets a fresh LiveData that reports loading and
 * then the filter result. Unlocking runs in the ViewModel's scope.
 */
package garrorix.artistic.magic.filters.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import garrorix.artistic.magic.filters.model.Effect
import garrorix.artistic.magic.filters.repository.ValteZoRepository
import garrorix.core.helper.Result
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewModel providing the effect list, applying a filter to a compressed image
 * and unlocking effects
 */

class ValteZoViewModel(private val repo: ValteZoRepository) : ViewModel() {

    var effectListLiveData: LiveData<List<Effect>> = liveData(Dispatchers.IO) {
        // emitSource relays every later value of the repository's LiveData, not just the first.
        emitSource(repo.getEffectList())
    }

    /**
     * Each call builds a new LiveData, and the filter runs only once that LiveData is observed.
     */
    fun onImageCompressed(compressedImage: File, effectName: String, imageId: Long): LiveData<Result> = liveData {
        emit(Result.Loading)
        emit(repo.applyFilter(compressedImage, effectName, imageId))
    }

    fun unlockEffects() {
        viewModelScope.launch {
            repo.unlockEffects()
        }
    }
}
