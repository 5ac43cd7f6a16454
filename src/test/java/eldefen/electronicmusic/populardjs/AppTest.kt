package eldefen.electronicmusic.populardjs

import eldefen.electronicmusic.populardjs.client.RequestClient
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData

import android.app.Activity
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf

// Each test: the app's static state as on a new install, a fresh backend stand-in, and the device prepared
abstract class AppTest {
    @Before
    fun startApp() {
        TestBackend.start() // first: it sets the address that RequestClient reads once
        // These statics survive between tests in one JVM; null makes the app load them again.
        for (field in listOf("configuration", "images", "videos", "trendingVideos", "currentVideo", "currentImage", "dailyVideo")) {
            SessionData::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Dropped so the next instance reads the new install's store.
        Preferences::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        // Rebuilt on next use, so it reads the address of this test's backend.
        RequestClient::class.java.getDeclaredField("requestInterface").apply { isAccessible = true }.set(null, null)
        AppHost.prepareDevice()
    }

    // Starts the app as a user does: through the start-up, the privacy dialog and the Enter button
    fun enterApp(): FragmentActivity {
        val splash = AppHost.launch()
        assertTrue(AppHost.waitForEnter(splash))
        AppHost.enterButton(splash).performClick()
        assertTrue(AppHost.runUntil { shadowOf(splash).peekNextStartedActivity() != null })
        // Idling lets the main screen load before the caller checks it.
        return AppHost.startNext<FragmentActivity>(splash).also { AppHost.idle() }
    }

    // Opens the daily video from Home and comes back, as a user does
    fun returnFromPlayer(main: FragmentActivity) {
        main.findViewById<View>(R.id.dailyVideoCardView).performClick()
        // The player is not run; a cancelled result is handed straight back, as after pressing
        // Back.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        AppHost.idle()
    }

    // Picks a destination of the main screen's bottom navigation
    fun FragmentActivity.openTab(id: Int) {
        // Setting selectedItemId navigates as a tap would.
        findViewById<BottomNavigationView>(R.id.mainBottomNavigationView).selectedItemId = id
        AppHost.idle()
    }

    @After
    fun stopBackend() = TestBackend.stop()
}
