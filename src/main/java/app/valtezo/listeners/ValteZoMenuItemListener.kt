/*
 * Routes toolbar menu clicks to the fragment, calling addValteZo for the miAddValteZo item.
 */
package app.valtezo.listeners

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import garrorix.artistic.magic.effect.R
import garrorix.artistic.magic.filters.fragment.ValteZoFragment

class ValteZoMenuItemListener(private val fragment: ValteZoFragment) : Toolbar.OnMenuItemClickListener{
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.miAddValteZo -> {
                fragment.addValteZo()
            }
        }
        // Reports every click as handled, including ids with no branch above.
        return true
    }
}
