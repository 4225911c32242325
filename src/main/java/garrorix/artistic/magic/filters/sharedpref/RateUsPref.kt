package garrorix.artistic.magic.filters.sharedpref

import com.chibatching.kotpref.KotprefModel

/**
 * Class with shared preference for RateUs
 */

object RateUsPref : KotprefModel() {
    var dontShow by booleanPref(false)
    /**
     * Starts at zero on a fresh install; the limit defaults to five.
     */
    var imageDownloaded by intPref(0)
    var imageDownloadLimit by intPref(5)
}
