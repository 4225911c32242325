// Stand-in for StfalconImageViewer (not served): told the position of the image now shown.
package com.stfalcon.imageviewer.listeners

fun interface OnImageChangeListener {
    fun onImageChange(position: Int)
}
