/*
 * Drops repeated clicks: a click reaches onSafeClick only when at least defaultInterval
 * milliseconds, 1000 by default, have passed since the last forwarded click.
 */
package eldefen.electronicmusic.populardjs.utils.extensions

import android.os.SystemClock
import android.view.View

class SafeClickListenerExtension(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
