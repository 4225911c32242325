/*
 * Dialog callback that dismisses the dialog it was built with, not its argument, for modes 0 and
 * 1; other modes throw.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissDialogCallback(private val mode: Int,private val dialog: Any) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        when(mode) {
            0,1 -> (dialog as MaterialDialog).dismiss()
            else->throw NullPointerException()
        }
    }
}
