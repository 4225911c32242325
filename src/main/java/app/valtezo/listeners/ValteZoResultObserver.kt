/*
 * Mirrors a Result in the fragment's UI. Loading shows a dialog. Success stores the byte data,
 * loads it into ivValteZo and shows the button group. Error hides the dialog and buttons and shows
 * the message.
 */
package app.valtezo.listeners

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.fragment.ValteZoFragment
import garrorix.core.extensions.loadByteArray
import garrorix.core.extensions.makeGone
import garrorix.core.extensions.makeVisible
import garrorix.core.helper.Result
import com.google.android.material.snackbar.Snackbar

class ValteZoResultObserver(private val fragment: ValteZoFragment) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        // Values of any other type, including null, match no branch and change nothing.
        when (result) {
            is Result.Loading -> {
                fragment.showLoadingDialog()
            }
            is Result.Success<*> -> {
                fragment.hideLoadingDialog()
                // The success data must be a ByteArray or the cast throws. The bytes stay on the
                // fragment after being displayed.
                fragment.filteredImage = result.data as ByteArray
                // requireView throws IllegalStateException if a result arrives while the fragment
                // has no view.
                fragment.requireView().findViewById<AppCompatImageView>(R.id.ivValteZo)
                    .loadByteArray(fragment.filteredImage)
                fragment.requireView().findViewById<Group>(R.id.groupButtonValteZo)
                    .makeVisible()

            }
            is Result.Error -> {
                fragment.hideLoadingDialog()
                fragment.requireView().findViewById<Group>(R.id.groupButtonValteZo)
                    .makeGone()
                // The message is anchored to clValteZo and stays for LENGTH_LONG.
                Snackbar.make(
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.clValteZo),
                    result.errorMessage,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }
}
