// Stand-in for StfalconImageViewer's view (not served): an ImageView with the overlay on top. A
// horizontal swipe pages, a single tap shows or hides the overlay; it does not zoom.
package com.stfalcon.imageviewer.viewer.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.abs

class ImageViewerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The pager's state: idle unless a horizontal swipe is in progress. */
    class SwipeState {
        var isIdle = true
            internal set
    }

    /**
     * Only a flag holder here; the library's imagesPager is a ViewPager.
     */
    val imagesPager = SwipeState()

    /** Whether the current touch went to a view of the overlay (a button), not to the viewer. */
    var isOverlayWasClicked = false
        private set

    /** Whether the view was unscaled at the last double tap. */
    var wasDoubleTapped = false

    internal val imageView = ImageView(context)
    internal var overlayView: View? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            value?.let { addView(it) }
        }
    internal var imagesCount = 0
    internal var position = 0
    internal var onPositionChange: (Int) -> Unit = {}

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var flung = false
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (imagesPager.isIdle) handleSingleTap(e, isOverlayWasClicked)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap only records this and never zooms, unlike the library; as isScaled is
            // always false, it always sets true.
            wasDoubleTapped = !isScaled
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            flung = abs(velocityX) > abs(velocityY)
            return true
        }
    })

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView)
    }

    fun handleSingleTap(event: MotionEvent, isOverlayWasClicked: Boolean) {
        val overlay = overlayView
        if (overlay != null && !isOverlayWasClicked) {
            overlay.visibility = if (overlay.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Always false here, since nothing zooms; in the library it is true while the current image is
     * zoomed in.
     */
    val isScaled = false

    /** What a swipe does: moves to [newPosition] if it is another image in range. */
    internal fun showPosition(newPosition: Int) {
        if (newPosition in 0 until imagesCount && newPosition != position) {
            position = newPosition
            onPositionChange(newPosition)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        gestures.onTouchEvent(event)
        val dx = event.x - downX
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                flung = false
                // Cleared by onTouchEvent when no overlay view takes the touch.
                isOverlayWasClicked = true
            }
            MotionEvent.ACTION_MOVE -> if (imagesPager.isIdle && abs(dx) > touchSlop && abs(dx) > abs(event.y - downY)) {
                imagesPager.isIdle = false
                // The swipe is the viewer's: an overlay button pressed at its start is let go.
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                super.dispatchTouchEvent(cancel)
                cancel.recycle()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!imagesPager.isIdle) {
                imagesPager.isIdle = true
                imageView.translationX = 0f
                if (event.actionMasked == MotionEvent.ACTION_UP && (flung || abs(dx) > width / 4)) {
                    // Left swipe: next image; right swipe: previous.
                    showPosition(if (dx < 0) position + 1 else position - 1)
                }
                return true
            }
        }
        if (!imagesPager.isIdle) {
            imageView.translationX = dx
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) isOverlayWasClicked = false
        return true
    }
}
