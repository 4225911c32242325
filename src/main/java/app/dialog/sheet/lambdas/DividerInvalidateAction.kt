// These members are private to material-dialogs' BottomSheet
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog.sheet.lambdas

import com.afollestad.materialdialogs.bottomsheets.BottomSheet

internal class DividerInvalidateAction(private val outer: BottomSheet) : () -> Unit {
    override fun invoke() {
        // Uses the stored actualPeekHeight, such as the value PeekHeightMeasurer last wrote,
        // rather than a freshly measured one.
        outer.invalidateDividers(outer.actualPeekHeight)
    }
}
