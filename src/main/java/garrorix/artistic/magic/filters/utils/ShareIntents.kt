/*
 * Builds ACTION_SEND intents and starts them through the system chooser. Text goes out with a
 * caller-given chooser title. An image file is turned into a content uri under a fixed
 * FileProvider authority.
 */
package garrorix.artistic.magic.filters.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

fun startShareTextIntent(context: Context, title: String, text: String) {
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(shareIntent, title))
}

/**
 * The uri holds a saved image's path; it is shared as the FileProvider's content uri with a read
 * grant.
 */
fun Context?.startShareImageIntent(imageUri: Uri) {
    this ?: return
    // The path must lie under a root the FileProvider declares, or getUriForFile throws; AppDriver
    // points external storage at the public folders for this.
    val contentUri = FileProvider.getUriForFile(
        this,
        "garrorix.artistic.magic.effect.fileprovider",
        File(imageUri.path!!)
    )
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_STREAM, contentUri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(shareIntent, null))
}
