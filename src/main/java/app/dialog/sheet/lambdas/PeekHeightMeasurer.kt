// These members are private to material-dialogs' BottomSheet
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog.sheet.lambdas

import android.view.ViewGroup
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import kotlin.math.min

internal class PeekHeightMeasurer(private val sheet: BottomSheet) : (ViewGroup) -> Unit {
    /**
     * With a default of 300 and content measuring 180, the peek becomes 180.
     */
    override fun invoke(view: ViewGroup) {
        with(sheet) {
            // Peek height never exceeds the default one nor the measured content height
            actualPeekHeight = min(defaultPeekHeight, min(view.measuredHeight, defaultPeekHeight))
        }
    }
}
