/*
 * Keeps two app-wide values in shared preferences through Kotpref, defaulting to false and 10.
 */
package garrorix.artistic.magic.filters.sharedpref

import com.chibatching.kotpref.KotprefModel

/**
 * Class with internal application preferences
 */

object AppPref : KotprefModel() {
    var isEffectListInitialized by booleanPref(false)
    var lastUnlockIndex by intPref(10)
}
