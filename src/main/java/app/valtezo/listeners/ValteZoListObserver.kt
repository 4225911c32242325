package app.valtezo.listeners

import androidx.lifecycle.Observer
import garrorix.artistic.magic.filters.fragment.ValteZoFragment

class ValteZoListObserver(private val fragment: ValteZoFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // List<Nothing> fits whatever element type the fragment and its adapter take
        @Suppress("UNCHECKED_CAST")
        val effectList = t as List<Nothing>
        // The first list builds the RecyclerView; later lists only refresh items in the existing
        // adapter.
        if(fragment.adapter == null) {
            fragment.setupRecyclerView(effectList)
        }
        else {
            fragment.adapter?.updateItems(effectList)
        }
    }
}
