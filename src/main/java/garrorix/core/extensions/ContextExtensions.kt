/*
 * Small Context helpers: a check that all listed permissions are granted, a short toast, and a
 * view intent that opens a store page.
 */
package garrorix.core.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * True only when every permission is granted; a null context has none.
 */
fun hasPermissions(context: Context?, vararg permissions: String): Boolean =
    context != null && permissions.all {
        // all is true for an empty argument list, so with no permissions named any non-null
        // context passes.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Opens the store page of the given package.
 */
fun Context.openAppInGooglePlay(packageName: String) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
    startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
