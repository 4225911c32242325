/*
 * Wraps a function as a View.OnClickListener, passing each clicked view through.
 */
package app.ui.clicks

import android.view.View

class FunctionClickListener(
    private val callback: (View?) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v)
    }
}
