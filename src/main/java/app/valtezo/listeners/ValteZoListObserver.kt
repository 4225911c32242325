/*
 * Feeds each emitted effect list to the fragment. An emission that finds no adapter builds the
 * RecyclerView, and later emissions update the existing adapter's items.
 */
package app.valtezo.listeners

import androidx.lifecycle.Observer
import garrorix.artistic.magic.filters.fragment.ValteZoFragment
import garrorix.artistic.magic.filters.model.Effect

class ValteZoListObserver(private val fragment: ValteZoFragment) : Observer<List<Effect>> {

    override fun onChanged(effectList: List<Effect>) {
        if(fragment.adapter == null) {
            fragment.setupRecyclerView(effectList)
        }
        else {
            fragment.adapter?.updateItems(effectList)
        }
    }
}
