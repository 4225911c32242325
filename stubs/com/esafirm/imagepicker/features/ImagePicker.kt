// Stand-in for the esafirm ImagePicker library (not served): asks the system for one image
// (ACTION_GET_CONTENT, image/*) and reads the returned uri as a file the app can open.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image
import java.io.File

enum class ReturnMode { NONE, ALL }

class ImagePicker private constructor(private val fragment: Fragment) {
    private var title: String? = null

    /**
     * folderMode, returnMode and single ignore their arguments here; the system picker gets no
     * extra for several images, so it always returns one, whereas the library's own picker honours
     * these settings.
     */
    fun folderMode(folderMode: Boolean) = this

    fun returnMode(returnMode: ReturnMode) = this

    fun toolbarFolderTitle(title: String) = apply { this.title = title }

    // The system picker has one title: the folder title wins when both are given.
    fun toolbarImageTitle(title: String) = apply { if (this.title == null) this.title = title }

    fun single() = this

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_TITLE, title)
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No app picks images", e)
        }
    }

    companion object {
        const val REQUEST_CODE = 553
        private const val TAG = "ImagePicker"

        // getFirstImageOrNull gets no context, so create() keeps the application's.
        private var appContext: Context? = null

        @JvmStatic
        fun create(fragment: Fragment): ImagePicker {
            appContext = fragment.requireContext().applicationContext
            return ImagePicker(fragment)
        }

        @JvmStatic
        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data?.data != null

        /**
         * A file uri gives its path (id from the path and modification time); a content uri gives
         * MediaStore's _data path and _id, or, without a readable path, a copy in the cache (id
         * from the uri).
         */
        @JvmStatic
        fun getFirstImageOrNull(data: Intent?): Image? {
            // Unlike the library, which reads the picked images from the result's extras, this
            // reads the uri in data, may copy it into the cache dir, and gives null unless
            // create() has run in this process.
            val uri = data?.data ?: return null
            val path = uri.path
            if (uri.scheme == ContentResolver.SCHEME_FILE && path != null) {
                val file = File(path)
                return Image(path.hashCode() * 31L + file.lastModified(), file.name, path)
            }
            val context = appContext ?: return null
            return try {
                var id = uri.toString().hashCode().toLong()
                var file: File? = null
                context.contentResolver.query(uri, arrayOf("_id", "_data"), null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val idColumn = it.getColumnIndex("_id")
                        if (idColumn >= 0 && !it.isNull(idColumn)) id = it.getLong(idColumn)
                        val dataColumn = it.getColumnIndex("_data")
                        if (dataColumn >= 0 && !it.isNull(dataColumn)) file = File(it.getString(dataColumn))
                    }
                }
                val readable = file?.takeIf { it.canRead() } ?: File(context.cacheDir, "picked_$id").also { copy ->
                    context.contentResolver.openInputStream(uri)!!.use { input ->
                        copy.outputStream().use { input.copyTo(it) }
                    }
                }
                Image(id, readable.name, readable.path)
            } catch (e: Exception) {
                Log.w(TAG, "Cannot read $uri", e)
                null
            }
        }
    }
}
