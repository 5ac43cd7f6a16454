/*
 * Tests when the app asks for a rating: on the third session, after every third video watched and
 * every third picture viewed in the gallery, and never again once the user has rated. The dialog
 * is found by its RATE_DIALOG tag.
 */
package eldefen.electronicmusic.populardjs

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import eldefen.electronicmusic.populardjs.data.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RatePromptTest : AppTest() {

    /**
     * A getter, so each use gets the instance for the current application.
     */
    private val preferences get() = Preferences.getInstance(RuntimeEnvironment.getApplication())

    private fun rateDialog(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentByTag("RATE_DIALOG")

    @Test
    fun thirdSessionAsksForARatingThatOpensTheStoreAndDoesNotComeBack() {
        preferences.incrementSessionCount()
        preferences.incrementSessionCount()
        val main = enterApp()
        // No Play Store here: the review flow fails and the app's own dialog shows
        assertTrue(AppHost.runUntil { rateDialog(main)?.view != null })
        rateDialog(main)!!.requireView().findViewById<View>(R.id.rateButton).performClick()
        assertTrue(preferences.isAppRated)
        assertEquals("market://details?id=eldefen.electronicmusic.populardjs", shadowOf(main).nextStartedActivity.dataString)

        // Three returns would reach the third-video prompt, yet no dialog shows once the app is
        // rated.
        repeat(3) { returnFromPlayer(main) }
        AppHost.idle()
        assertNull(rateDialog(main))
    }

    @Test
    fun everyThirdVideoWatchedAsksForARating() {
        val main = enterApp()
        repeat(2) { returnFromPlayer(main) }
        AppHost.idle()
        // Two returns give no dialog, and the third does.
        assertNull(rateDialog(main))
        returnFromPlayer(main)
        assertTrue(AppHost.runUntil { rateDialog(main) != null })
    }

    @Test
    fun everyThirdPictureViewedInTheGalleryAsksForARating() {
        // With image content, the gallery is the main screen, so its rows are tapped here
        // directly.
        TestBackend.start("HIBRIDO" to "IMAGENES")
        val gallery = enterApp()
        repeat(3) {
            assertNull(rateDialog(gallery))
            gallery.findViewById<RecyclerView>(R.id.mainRecyclerView).getChildAt(0).performClick()
            // Result code 0 equals Activity.RESULT_CANCELED.
            shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivityForResult.intent, 0, null)
            AppHost.idle()
        }
        assertTrue(AppHost.runUntil { rateDialog(gallery) != null })
    }
}
