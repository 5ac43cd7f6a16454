/*
 * Tests the main screen's Home and its bottom navigation. It covers what Home shows from stored
 * content, how the view-all links open Recent and Trending and how Back returns, and the empty
 * texts and rows of Favourites and History. It also covers the rate card that takes the
 * add-content card's place after enough sessions, and the favourites block on Home. The helpers
 * read a view's text, visibility or row count, or click and then let the looper run for a second.
 */
package eldefen.electronicmusic.populardjs

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun FragmentActivity.shown(id: Int) = findViewById<View>(id).isShown
    /**
     * Counts the adapter's items, so rows not laid out still count.
     */
    private fun FragmentActivity.rows(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount
    private fun FragmentActivity.destination() = findViewById<BottomNavigationView>(R.id.mainBottomNavigationView).selectedItemId

    private fun FragmentActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.idle()
    }

    @Test
    fun homeShowsTheDayAndTheStoredContent() {
        val main = enterApp()
        // Uses the device's short date format, which the intro text is expected to follow.
        val today = android.text.format.DateFormat.getDateFormat(main).format(Date())
        assertEquals("Today, $today", main.text(R.id.introText))
        assertEquals(SessionData.getDailyVideo(main).title, main.text(R.id.dailyVideoTitleTextView))
        assertEquals("Techno Hits", main.text(R.id.dailyAppTitleTextView))
        assertEquals(4, main.rows(R.id.recentVideosRecyclerView))
        // Two trending rows on Home, against nine in the Trending list below.
        assertEquals(2, main.rows(R.id.trendingVideosRecyclerView))
        assertEquals(2, main.rows(R.id.imagesRecyclerView))
        assertEquals("DJ pictures", main.text(R.id.imagesIntroTextView))
        assertFalse(main.shown(R.id.favouritesHeaderLayout))
        assertTrue(main.shown(R.id.addContentLayout))
        assertFalse(main.shown(R.id.rateLayout))
    }

    @Test
    fun homeShowsTheOnlyVideoOfACategoryInRecentAndTrending() {
        // The two pairs move the videos to another category and then vid03 back, so one video
        // stays in the category and Home shows it in both lists.
        TestBackend.start("\"category\": \"populardjs\"" to "\"category\": \"other\"",
            "\"vid03\",\n      \"category\": \"other\"" to "\"vid03\",\n      \"category\": \"populardjs\"")
        val main = enterApp()
        assertEquals(1, main.rows(R.id.recentVideosRecyclerView))
        assertEquals(1, main.rows(R.id.trendingVideosRecyclerView))
    }

    @Test
    fun viewAllLinksOpenTheRecentAndTrendingLists() {
        val main = enterApp()
        main.click(R.id.recentVideosViewAllTextView)
        assertEquals(R.id.recentFragment, main.destination())
        // Recent uses the list with the favouritesRecyclerView id and shows all eight videos.
        assertEquals(8, main.rows(R.id.favouritesRecyclerView))

        main.onBackPressed()
        AppHost.idle()
        assertEquals(R.id.homeFragment, main.destination())
        main.click(R.id.trendingVideosViewAllTextView)
        assertEquals(R.id.trendingFragment, main.destination())
        // The promoted app's row, then every trending video
        val trending = main.findViewById<RecyclerView>(R.id.favouritesRecyclerView).adapter!!
        // The eight trending videos plus the row inserted at index 0 give 9, and view type 0 is
        // the app row's type.
        assertEquals(9, trending.itemCount)
        assertEquals(0, trending.getItemViewType(0))

        main.openTab(R.id.homeFragment)
        // From Home, the Back press finishes the activity instead of going to another destination.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun favouritesAndHistoryShowWhatThePlayerStoredOrTheirEmptyText() {
        val main = enterApp()
        main.openTab(R.id.favouritesFragment)
        assertEquals(main.getString(R.string.mainFavouritesEmpty), main.text(R.id.emptyTextView))
        assertTrue(main.shown(R.id.emptyTextView))
        main.openTab(R.id.historyFragment)
        assertEquals(main.getString(R.string.mainHistoryEmpty), main.text(R.id.emptyTextView))
        assertTrue(main.shown(R.id.emptyTextView))

        val videos = SessionData.getVideos(main)
        // Two favourites and three history entries, taken from different index ranges, so each
        // list's count is its own.
        SessionData.setFavourites(main, ArrayList(videos.subList(0, 2)))
        SessionData.setHistory(main, ArrayList(videos.subList(2, 5)))
        main.openTab(R.id.favouritesFragment)
        assertFalse(main.shown(R.id.emptyTextView))
        assertEquals(2, main.rows(R.id.favouritesRecyclerView))
        main.openTab(R.id.historyFragment)
        assertFalse(main.shown(R.id.emptyTextView))
        assertEquals(3, main.rows(R.id.favouritesRecyclerView))
    }

    @Test
    fun rateLayoutReplacesAddContentOnceTheSessionsReachAppiraterViews() {
        val preferences = Preferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
        // With two sessions stored, this entry is the third, as in RatePromptTest.
        preferences.incrementSessionCount()
        preferences.incrementSessionCount()
        val main = enterApp()
        assertTrue(main.shown(R.id.rateLayout))
        assertFalse(main.shown(R.id.addContentLayout))

        main.click(R.id.rateButton)
        // Tapping rate records isAppRated and opens the app's own store page.
        assertTrue(preferences.isAppRated)
        assertEquals("market://details?id=eldefen.electronicmusic.populardjs", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun homeShowsAtMostThreeFavouritesAndTheUnlikeIconOnThem() {
        val main = enterApp()
        SessionData.setFavourites(main, ArrayList(SessionData.getVideos(main)))
        // Switching to History and back rebuilds Home, so that it reads the new favourites.
        main.openTab(R.id.historyFragment)
        main.openTab(R.id.homeFragment)
        assertTrue(main.shown(R.id.favouritesHeaderLayout))
        assertEquals(3, main.rows(R.id.favouritesVideosRecyclerView))
        val recent = main.findViewById<RecyclerView>(R.id.recentVideosRecyclerView).getChildAt(0)
        val icon = recent.findViewById<ImageView>(R.id.videoLikeImageView).drawable
        // Recent rows carry the unlike icon because every video is now a favourite.
        assertEquals(R.drawable.ic_unlike, shadowOf(icon).createdFromResId)
    }
}
