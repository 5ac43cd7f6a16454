/*
 * Attaches a click listener that ignores taps arriving within one second of the last accepted tap.
 */
package eldefen.electronicmusic.populardjs.utils.extensions

import android.view.View

fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListenerExtension { onSafeClick(it) })
}
