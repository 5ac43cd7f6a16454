package eldefen.electronicmusic.populardjs

import android.view.View
import android.widget.Button

import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.main.MainActivity

import java.util.Calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartUpTest : AppTest() {

    @Test
    fun startUpStoresTheContentAndEnterOpensTheMainScreen() {
        val splash = AppHost.launch()
        assertTrue(AppHost.runUntil { splash.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG") != null })

        assertEquals("HIBRIDO", SessionData.getConfiguration(splash).content)
        // The same eight ids in this exact order are expected from both the full and the trending
        // lists.
        val byViews = listOf("vid03", "vid07", "vid02", "vid05", "vid06", "vid01", "vid08", "vid04")
        assertEquals(byViews, SessionData.getVideos(splash).map { it._id })
        assertEquals(byViews, SessionData.getTrendingVideos(splash).map { it._id })
        assertTrue(SessionData.getDailyVideo(splash)._id in byViews)
        assertEquals(listOf("Warm-up at sunset", "Behind the decks", "Main stage lights"), SessionData.getImages(splash).map { it.title })
        // While the privacy dialog is still open, the enter button stays GONE.
        assertEquals(View.GONE, AppHost.enterButton(splash).visibility)

        // By default waitForEnter also accepts the privacy policy, which the next line checks was
        // stored.
        assertTrue(AppHost.waitForEnter(splash))
        assertTrue(Preferences.getInstance(splash).isPrivacyPolicyAccepted)
        AppHost.enterButton(splash).performClick()
        // One click on enter counts as exactly one session.
        assertEquals(1, Preferences.getInstance(splash).sessionCount)
        assertTrue(AppHost.runUntil { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).peekNextStartedActivity().component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(AppHost.startNext<MainActivity>(splash).findViewById<View>(R.id.mainBottomNavigationView) != null)
    }

    @Test
    fun privacyDialogShowsOnlyUntilAccepted() {
        // Preferences persist across launches within a test, so the second launch finds the policy
        // already accepted and shows no dialog.
        assertTrue(AppHost.waitForEnter(AppHost.launch()))
        val again = AppHost.launch()
        assertTrue(AppHost.waitForEnter(again, acceptPrivacyPolicy = false))
        assertNull(again.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG"))
    }

    @Test
    fun unreachableBackendOffersARetryThatWorksOnceItIsUp() {
        // Stopped before launch so the first requests fail and a snackbar with an action shows.
        TestBackend.stop()
        val splash = AppHost.launch()
        assertTrue(AppHost.runUntil { splash.findViewById<Button>(com.google.android.material.R.id.snackbar_action) != null })
        assertFalse(AppHost.enterButton(splash).visibility == View.VISIBLE)

        TestBackend.start()
        splash.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(AppHost.waitForEnter(splash))
        assertEquals(8, SessionData.getVideos(splash).size)
    }

    @Test
    fun dailyVideoChangesOnlyOnANewDay() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val stored = Video().apply { _id = "yesterday's"; title = "Old"; thumbnail = "" }
        SessionData.setDailyVideo(context, stored)
        // Stamping today's time keeps the stored daily video in place on the next launch.
        Preferences.getInstance(context).dailyLastDate = System.currentTimeMillis()
        assertTrue(AppHost.waitForEnter(AppHost.launch()))
        assertEquals("yesterday's", SessionData.getDailyVideo(context)._id)

        // A date one day back makes the next launch pick a new daily video; it must come from the
        // loaded list, which never holds the stored id.
        Preferences.getInstance(context).dailyLastDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
        assertTrue(AppHost.waitForEnter(AppHost.launch()))
        assertNotNull(SessionData.getVideos(context).find { it._id == SessionData.getDailyVideo(context)._id })
    }
}
