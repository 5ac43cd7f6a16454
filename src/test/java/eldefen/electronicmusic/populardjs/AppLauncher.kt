package eldefen.electronicmusic.populardjs

import android.app.Activity
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Runs the app from its launcher activity, Robolectric playing the host, against the backend that the
// system property "populardjs.baseUrl" names, and prints what each screen shows. Not run by `mvn test`:
//   python3 stubs/backend/backend.py --port 8090 &
//   mvn test -Dtest=AppLauncher -Dpopulardjs.baseUrl=http://127.0.0.1:8090
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun run() {
        AppHost.prepareDevice()
        val splash = AppHost.launch()
        // Whichever shows first: the privacy dialog on a first run, the Enter button otherwise.
        AppHost.runUntil { dialog(splash) != null || AppHost.enterButton(splash).visibility == View.VISIBLE }
        show("Start", splash)
        // Printed before waitForEnter accepts and dismisses the dialog.
        dialog(splash)?.let { println("  privacy policy: " + AppHost.visibleTexts(it.requireView())) }
        AppHost.waitForEnter(splash)
        show("Start, ready", splash)
        AppHost.enterButton(splash).performClick()
        AppHost.runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // The class comes from the splash's intent, so only FragmentActivity is assumed.
        val main = AppHost.startNext<Activity>(splash) as FragmentActivity
        AppHost.idle()
        show(main.javaClass.simpleName, main)
    }

    /**
     * The first dialog fragment, whatever its tag.
     */
    private fun dialog(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()

    private fun show(screen: String, activity: Activity) {
        println("== $screen")
        AppHost.visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }
}
