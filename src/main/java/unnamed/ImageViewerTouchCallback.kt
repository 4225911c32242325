package unnamed

import android.view.MotionEvent
import com.stfalcon.imageviewer.viewer.view.ImageViewerView

// mode 0: single tap handling, mode 1: double tap handling
internal class ImageViewerTouchCallback(private val mode: Int,private val viewer: Any) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent): Boolean {
        when(mode) {
            0 -> {
                event.apply {
                    (viewer as ImageViewerView).apply {
                        // Single taps are handled only while the pager is idle.
                        if (imagesPager.isIdle) {
                            viewer.handleSingleTap(event, viewer.isOverlayWasClicked)
                        }
                    }
                }
            }
            // wasDoubleTapped records whether the viewer was unscaled at this tap.
            1 -> (viewer as ImageViewerView).wasDoubleTapped = !viewer.isScaled
            else->throw NullPointerException()
        }
        // Both modes return false.
        return false
    }
}
