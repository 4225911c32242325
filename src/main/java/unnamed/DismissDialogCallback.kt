package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Lambda

internal class DismissDialogCallback(private val mode: Int,private val dialog: Any) :
    Lambda<Unit>(1), Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
        when(mode) {
            // Both modes dismiss the dialog given at construction, not the argument.
            0,1 -> (dialog as MaterialDialog).dismiss()
            else->throw NullPointerException()
        }
    }
}
