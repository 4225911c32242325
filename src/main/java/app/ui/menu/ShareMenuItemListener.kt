/*
 * Handles toolbar menu clicks for MainActivity. The share item starts a share-text intent built
 * from the app's share title and description strings.
 */
package app.ui.menu

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import garrorix.artistic.magic.effect.R
import garrorix.artistic.magic.filters.activity.MainActivity
import garrorix.artistic.magic.filters.utils.startShareTextIntent

class ShareMenuItemListener(private val activity: MainActivity) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.miShareHome -> {
                startShareTextIntent(
                    activity,
                    activity.getString(R.string.text_share_app_title),
                    activity.getString(R.string.text_share_app_desc)
                )
            }
        }
        // Every click is reported as handled, including clicks on ids other than the share item,
        // which do nothing.
        return true
    }
}
