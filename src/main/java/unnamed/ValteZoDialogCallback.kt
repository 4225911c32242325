package unnamed

import garrorix.artistic.magic.filters.fragment.ValteZoFragment
import com.afollestad.materialdialogs.MaterialDialog

// mode 0: show the rewarded ad, mode 1: dismiss the dialog
internal class ValteZoDialogCallback(private val mode: Int,private val target: Any) : (MaterialDialog) -> Unit {
    /**
     * target must be a ValteZoFragment for mode 0 and a MaterialDialog for mode 1. The argument
     * is unused.
     */
    override fun invoke(it: MaterialDialog) {
        when(mode) {
            0 -> (target as ValteZoFragment).showRewardedAd()
            1 -> (target as MaterialDialog).dismiss()
            else->throw NullPointerException()
        }
    }
}
