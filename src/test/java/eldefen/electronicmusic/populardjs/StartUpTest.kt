package eldefen.electronicmusic.populardjs

import android.view.View
import android.widget.Button

import eldefen.electronicmusic.populardjs.presentation.splash.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun splashShowsItsLayout() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.splashButton).visibility)
    }
}
