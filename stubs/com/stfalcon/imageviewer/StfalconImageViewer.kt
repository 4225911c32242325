// Stand-in for StfalconImageViewer (not served): a black full-screen dialog showing one image at a
// time through the loader, with the overlay on top; swipes page through the images.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.stfalcon.imageviewer.loader.ImageLoader
import com.stfalcon.imageviewer.viewer.view.ImageViewerView

/**
 * No zoom, swipe-to-dismiss or opening and closing transitions exist here, unlike the library.
 */
class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {
    private var images = builder.images
    private val view: ImageViewerView
    private val dialog: Dialog

    init {
        val context = requireNotNull(builder.context) { "The viewer needs a context" }
        view = ImageViewerView(context)
        // The margin pads the single ImageView here; in the library it is the gap between pages.
        view.imageView.setPadding(builder.margin, builder.margin, builder.margin, builder.margin)
        view.overlayView = builder.overlayView
        view.imagesCount = images.size
        view.position = builder.startPosition.coerceIn(0, maxOf(images.size - 1, 0))
        view.onPositionChange = { position ->
            load()
            builder.listener?.onImageChange(position)
        }
        dialog = Dialog(
            context,
            if (builder.hiddenStatusBar) android.R.style.Theme_Black_NoTitleBar_Fullscreen
            else android.R.style.Theme_Black_NoTitleBar
        )
        dialog.setContentView(view)
        load()
    }

    /**
     * Shows the image now at the current position (the last one if the list got shorter) and
     * reports it; an empty list closes the viewer.
     */
    fun updateImages(images: List<T>) {
        this.images = images
        view.imagesCount = images.size
        if (images.isEmpty()) {
            dismiss()
            return
        }
        view.position = view.position.coerceAtMost(images.size - 1)
        load()
        builder.listener?.onImageChange(view.position)
    }

    fun dismiss() = dialog.dismiss()

    private fun show() = apply { dialog.show() }

    private fun load() {
        images.getOrNull(view.position)?.let { builder.imageLoader.loadImage(view.imageView, it) }
    }

    class Builder<T>(
        internal val context: Context?,
        internal val images: List<T>,
        internal val imageLoader: ImageLoader<T>
    ) {
        internal var startPosition = 0
        internal var margin = 0
        internal var hiddenStatusBar = false
        internal var overlayView: View? = null
        internal var listener: OnImageChangeListener? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }

        fun withImagesMargin(context: Context?, dimenRes: Int) =
            apply { margin = context?.resources?.getDimensionPixelSize(dimenRes) ?: 0 }

        fun withHiddenStatusBar(hidden: Boolean) = apply { hiddenStatusBar = hidden }

        fun withOverlayView(view: View?) = apply { overlayView = view }

        fun withImageChangeListener(listener: OnImageChangeListener) = apply { this.listener = listener }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).show()
    }
}
