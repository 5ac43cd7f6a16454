/*
 * Applies the slide-in and slide-out transition animations right after every subclass activity is
 * created; subclasses can override overrideTransition to change or drop them.
 */
package eldefen.electronicmusic.populardjs.utils

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import eldefen.electronicmusic.populardjs.R

open class CustomAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overrideTransition()
    }

    protected open fun overrideTransition() {
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out)
    }
}
