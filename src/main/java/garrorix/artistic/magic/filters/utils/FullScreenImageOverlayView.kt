/*
 * Inflates an overlay layout with share and delete icons into a transparent ConstraintLayout and
 * passes taps on those icons to one listener. The listener is stored by setActionListener. Taps
 * that arrive while no listener is set are dropped. update binds both icons to the current file
 * and position.
 */
package garrorix.artistic.magic.filters.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import garrorix.artistic.magic.filters.R
import java.io.File

class FullScreenImageOverlayView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var mListener: FullScreenImageOverlayActions? = null

    init {
        // Passing this as the root makes the layout's views children of this view, which the
        // findViewById lookups in update depend on.
        View.inflate(context, R.layout.view_full_screen_image_overlay, this)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setActionListener(listener: FullScreenImageOverlayActions) {
        mListener = listener
    }

    /**
     * Each call replaces the earlier click handlers, so taps act on the latest file and position.
     * The path is read at tap time.
     */
    fun update(imageFile: File, position: Int) {
        findViewById<AppCompatImageView>(R.id.ivShareFullScreenImageOverlay)
            .setOnClickListener { mListener?.onShareClick(imageFile.absolutePath) }

        findViewById<AppCompatImageView>(R.id.ivDeleteFullScreenImageOverlay)
            .setOnClickListener { mListener?.onDeleteClick(imageFile.absolutePath, position) }
    }

    interface FullScreenImageOverlayActions {
        fun onShareClick(imagePath: String)
        fun onDeleteClick(imagePath: String, itemPos: Int)
    }
}
