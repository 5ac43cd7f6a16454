/*
 * Tests the links that leave the app: the promoted app's store link from Home and from the first
 * Trending row, its absence without cross-promotion, the feedback and add-content emails, and the
 * privacy policy page from the start-up dialog. Each check reads the intent that the activity
 * asked Robolectric to start instead of following it.
 */
package eldefen.electronicmusic.populardjs

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest : AppTest() {

    private val promotedAppLink = "market://details?id=eldefen.electronicmusic.technohits"

    @Test
    fun promotedAppOpensItsLinkFromHomeAndFromTrending() {
        val main = enterApp()
        main.findViewById<View>(R.id.dailyAppCardView).performClick()
        assertEquals(promotedAppLink, shadowOf(main).nextStartedActivity.dataString)

        main.openTab(R.id.trendingFragment)
        // With cross-promotion on, TrendingFragment puts an empty Video in row 0, and
        // VideoListCrossAdapter draws the promoted app there.
        main.findViewById<RecyclerView>(R.id.favouritesRecyclerView).getChildAt(0).findViewById<View>(R.id.mainAppCardView).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(promotedAppLink, opened.dataString)
    }

    @Test
    fun withoutCrossPromotionNoPromotedAppShows() {
        TestBackend.start("\"isCrossPromoEnabled\": true" to "\"isCrossPromoEnabled\": false")
        val main = enterApp()
        assertFalse(main.findViewById<View>(R.id.dailyAppCardView).isShown)
        main.openTab(R.id.trendingFragment)
        // Eight rows, all of them videos: no extra row is inserted, and row 0 has no app card.
        assertEquals(8, main.findViewById<RecyclerView>(R.id.favouritesRecyclerView).adapter!!.itemCount)
        assertNull(main.findViewById<RecyclerView>(R.id.favouritesRecyclerView).getChildAt(0).findViewById<View>(R.id.mainAppCardView))
    }

    @Test
    fun feedbackAndAddContentWriteAnEmail() {
        val main = enterApp()
        main.findViewById<View>(R.id.feedbackButton).performClick()
        // The email intent comes wrapped as EXTRA_INTENT of the started one, as a chooser does.
        val feedback = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto:feedback@populardjs.example?subject=Feedback: Popular DJs", feedback.dataString)

        main.findViewById<View>(R.id.addContentButton).performClick()
        val addContent = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the prefix is checked, so the body after it is not pinned.
        assertTrue(addContent.dataString!!.startsWith("mailto:content@populardjs.example?subject=New content for Popular DJs&body="))
    }

    @Test
    fun privacyPolicyLinkOpensThePolicyPage() {
        val splash = AppHost.launch()
        // The dialog's view exists only once the start-up has shown it, so it is polled for up to
        // 10 s before the link is clicked.
        assertTrue(AppHost.runUntil { splash.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG")?.view != null })
        splash.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG")!!.requireView()
            .findViewById<View>(R.id.privacyPolicyLinkTextView).performClick()
        assertEquals("https://populardjs.example/privacy", shadowOf(splash).nextStartedActivity.dataString)
    }
}
