// These members are private to material-dialogs' BottomSheet
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog.sheet.lambdas

import com.afollestad.materialdialogs.bottomsheets.BottomSheet

/**
 * Shifts the buttons down while the sheet's peek height is less than their measured height, and
 * always refreshes the dividers afterwards.
 */
internal class ButtonsTranslationUpdater(private val sheet: BottomSheet) : (Int) -> Unit {
    override fun invoke(seekPeek: Int) {
        with(sheet) {
            val buttonsHeight = buttonsLayout.measuredHeight
            // The buttons move down by the part the peek does not cover. For example, height 120
            // and peek 80 give translationY 40.
            if (seekPeek in 1..(buttonsHeight - 1)) {
                val translation = buttonsHeight - seekPeek
                buttonsLayout.translationY = translation.toFloat()
            } else if (seekPeek > 0) {
                buttonsLayout.translationY = 0f
            }
            invalidateDividers(seekPeek)
        }

    }
}
