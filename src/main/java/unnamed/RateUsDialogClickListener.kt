/*
 * Click listener whose mode picks what the rate-us dialog's button does, updating the RateUsPref
 * values before dismissing the dialog; unknown modes throw.
 */
package unnamed

import android.view.View
import garrorix.artistic.magic.filters.sharedpref.RateUsPref
import garrorix.core.extensions.openAppInGooglePlay
import com.afollestad.materialdialogs.MaterialDialog

// mode 0: rate the app in Google Play, mode 1: grant more downloads
internal class RateUsDialogClickListener(private val mode: Int,private val dialog: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(mode) {
            0 -> {
                // dontShow is set before the store is opened, so it is recorded whatever
                // openAppInGooglePlay does.
                RateUsPref.dontShow = true
                (dialog as MaterialDialog).context.apply {
                    openAppInGooglePlay("com.example.effects")
                    dialog.dismiss()
                }
            }
            1 -> {
                RateUsPref.apply {
                    // Example: a limit of 10 becomes 15 and the downloaded count restarts at 0.
                    imageDownloadLimit +=5
                    imageDownloaded = 0
                }
                (dialog as MaterialDialog).dismiss()
            }
            else->throw NullPointerException()
        }
    }
}
