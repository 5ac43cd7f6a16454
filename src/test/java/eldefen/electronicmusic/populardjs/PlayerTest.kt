/*
 * Tests the video player opened from Home or Favourites. With the YouTube app present, the player
 * plays the video, shows and posts view, like and share counts, and records history; without it,
 * the player offers the store instead. Counts are checked both on screen and by reading the
 * backend's category list, polling until the posted change shows there.
 */
package eldefen.electronicmusic.populardjs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.presentation.player.PlayerActivity

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    /**
     * Without this package, the player shows its not-available layout, as the last test checks.
     */
    private fun installYouTube() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })

    /**
     * Reads one counter of one video from the backend's category list, and first throws if the id
     * is missing.
     */
    private fun backendCount(id: String, counter: String): Int {
        val videos = JSONArray(TestBackend.get("/categories/populardjs"))
        return (0 until videos.length()).map { videos.getJSONObject(it) }.first { it.getString("_id") == id }.getInt(counter)
    }

    // Opens the daily video from Home, as a user does
    private fun openDailyVideo(main: FragmentActivity): PlayerActivity {
        main.findViewById<View>(R.id.dailyVideoCardView).performClick()
        // startNext builds the PlayerActivity from the intent that Home started, then the looper
        // runs for a second.
        return AppHost.startNext<PlayerActivity>(main).also { AppHost.idle() }
    }

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun playerPlaysTheVideoCountsAViewAndKeepsItInHistory() {
        installYouTube()
        val main = enterApp()
        val daily = SessionData.getDailyVideo(main)
        val views = backendCount(daily._id, "numViews")
        val player = openDailyVideo(main)

        // The frame holds one visible text, the id after ?v= in the video's url: a url ending
        // ?v=abc gives abc.
        assertEquals(daily.url.substringAfter("?v="), AppHost.visibleTexts(player.findViewById<FrameLayout>(R.id.playerFrameLayout)).single())
        assertEquals(daily.title, player.text(R.id.playerTitleTextView))
        // The screen shows views + 1 right away, while the backend count is polled because the
        // post may arrive later.
        assertEquals("${views + 1} views", player.text(R.id.playerVideoViewsTextView))
        assertTrue(AppHost.runUntil { backendCount(daily._id, "numViews") == views + 1 })
        assertEquals(listOf(daily._id), SessionData.getHistory(player).map { it._id })
        // The related list holds two videos from the stored content.
        assertEquals(2, player.findViewById<RecyclerView>(R.id.playerRelatedRecyclerView).adapter!!.itemCount)

        player.onBackPressed()
        openDailyVideo(main)
        // Watching the same video again leaves one history entry, so history holds no duplicates.
        assertEquals(1, SessionData.getHistory(player).size)
    }

    @Test
    fun likeTogglesTheFavouriteAndPostsALike() {
        installYouTube()
        val main = enterApp()
        val player = openDailyVideo(main)
        val id = SessionData.getDailyVideo(player)._id
        val likes = backendCount(id, "numLikes")
        val menu = player.findViewById<androidx.appcompat.widget.Toolbar>(R.id.playerToolbar).menu
        val like = menu.findItem(R.id.like)
        // createdFromResId tells which drawable the menu icon was built from.
        assertEquals(R.drawable.ic_like, shadowOf(like.icon).createdFromResId)

        // The first like adds the video to favourites, swaps the icon and posts a like. The second
        // like removes the video and restores the icon, but it is not checked against the backend.
        menu.performIdentifierAction(R.id.like, 0)
        assertEquals(listOf(id), SessionData.getFavourites(player).map { it._id })
        assertEquals(R.drawable.ic_unlike, shadowOf(like.icon).createdFromResId)
        assertTrue(AppHost.runUntil { backendCount(id, "numLikes") == likes + 1 })

        menu.performIdentifierAction(R.id.like, 0)
        assertTrue(SessionData.getFavourites(player).isEmpty())
        assertEquals(R.drawable.ic_like, shadowOf(like.icon).createdFromResId)
    }

    @Test
    fun shareHandsOverTheVideoAndPostsAShare() {
        installYouTube()
        // A registered handler for text/plain ACTION_SEND gives the share submenu an entry, and
        // the test performs its item id 0.
        val chat = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "chat.app"; name = "chat.app.Share" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), chat)
        val player = openDailyVideo(enterApp())
        val video = SessionData.getDailyVideo(player)
        val shares = backendCount(video._id, "numShares")

        val menu = player.findViewById<androidx.appcompat.widget.Toolbar>(R.id.playerToolbar).menu
        menu.performIdentifierAction(R.id.share, 0)
        menu.findItem(R.id.share).subMenu!!.performIdentifierAction(0, 0)
        val sent = shadowOf(player).nextStartedActivity
        // The shared text is the title, a dash, the url and a blank line, then playerShareText
        // formatted with the package name.
        assertEquals("${video.title} - ${video.url}\n\n" + player.getString(R.string.playerShareText, player.packageName),
            sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("${shares + 1} shares", player.text(R.id.playerVideoSharesTextView))
        assertTrue(AppHost.runUntil { backendCount(video._id, "numShares") == shares + 1 })
    }

    @Test
    fun countsAreHiddenWhenOpenedFromFavourites() {
        installYouTube()
        val main = enterApp()
        SessionData.setFavourites(main, arrayListOf(SessionData.getDailyVideo(main)))
        main.openTab(R.id.favouritesFragment)
        // Opening from Favourites goes through the row's card view, and the player then hides its
        // stats but keeps the title.
        main.findViewById<RecyclerView>(R.id.favouritesRecyclerView).getChildAt(0).findViewById<View>(R.id.videoCardView).performClick()
        val player = AppHost.startNext<PlayerActivity>(main)
        assertFalse(player.findViewById<View>(R.id.playerStatsLayout).isShown)
        assertTrue(player.findViewById<View>(R.id.playerTitleTextView).isShown)
    }

    @Test
    fun withoutTheYouTubeAppThePlayerSendsToTheStore() {
        val main = enterApp()
        val player = openDailyVideo(main)
        // Nothing enters history when the video cannot play.
        assertFalse(player.findViewById<View>(R.id.playerTitleTextView).isShown)
        assertFalse(player.findViewById<View>(R.id.playerStatsLayout).isShown)
        assertTrue(player.findViewById<View>(R.id.playerNotAvailableLayout).isShown)
        assertTrue(SessionData.getHistory(player).isEmpty())

        player.findViewById<View>(R.id.playerNotAvailableButton).performClick()
        // The button sends the user to the YouTube app's store page.
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(player).nextStartedActivity.dataString)
    }
}
