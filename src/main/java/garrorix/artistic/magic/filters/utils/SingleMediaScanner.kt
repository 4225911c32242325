/*
 * Has the system media scanner index one file. Construction connects, the connected callback
 * starts the scan, and completion disconnects.
 */
package garrorix.artistic.magic.filters.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

/**
 * Class to scan single file
 */

class SingleMediaScanner(context: Context, private val mFile: File) :
    MediaScannerConnection.MediaScannerConnectionClient {

    private val connection = MediaScannerConnection(context, this)

    init {
        // Connecting here means just creating the object starts the scan.
        connection.connect()
    }

    override fun onMediaScannerConnected() {
        connection.scanFile(mFile.absolutePath, null)
    }

    // uri is null when the scan failed
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // Disconnects even when the scan failed.
        connection.disconnect()
    }
}
