/*
 * View helpers for visibility, for inflating a layout into a parent, and for filling an ImageView
 * from a file path, encoded bytes or a drawable resource.
 */
package garrorix.core.extensions

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller adds the view
 * itself.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(context).inflate(layoutId, this, false)

fun ImageView.loadImageFromPath(path: String) {
    // decodeFile returns null for a missing or undecodable file, which clears the image.
    setImageBitmap(BitmapFactory.decodeFile(path))
}

/**
 * A null or undecodable array clears the image.
 */
fun ImageView.loadByteArray(bytes: ByteArray?) {
    setImageBitmap(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
}

fun ImageView.loadImageFromDrawable(@DrawableRes drawableId: Int) {
    setImageResource(drawableId)
}
