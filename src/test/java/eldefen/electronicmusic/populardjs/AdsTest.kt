/*
 * Checks that the app reaches and fills its main screen when no ad is served: through the splash
 * ad at start-up, with the bottom banner on or off, and on coming back from the player with list
 * ads on or off. Each test enters the app through AppTest, then changes one configuration flag by
 * restarting the backend and enters again.
 */
package eldefen.electronicmusic.populardjs

import android.view.View
import android.widget.LinearLayout

import eldefen.electronicmusic.populardjs.presentation.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The ad networks' stand-ins answer "no fill": the app must go on without ads
@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    @Test
    fun startUpWithSplashAdsReachesTheMainScreen() {
        enterApp()
        // Now the stored configuration asks for the splash ad from the start
        val splash = AppHost.launch()
        assertTrue(AppHost.waitForEnter(splash))
        // No splash ad was loaded, yet the Enter button still became visible.
        assertNull(splash.splashAd)
        AppHost.enterButton(splash).performClick()
        assertTrue(AppHost.runUntil { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).peekNextStartedActivity().component!!.className)
    }

    @Test
    fun contentShowsWhenTheBannerFailsOrBannersAreOff() {
        val main = enterApp()
        assertTrue(main.findViewById<View>(R.id.mainContentLayout).isShown)
        assertFalse(main.findViewById<View>(R.id.mainProgressBar).isShown)
        // An empty bottom layout means no banner view was added when the banner failed.
        assertEquals(0, main.findViewById<LinearLayout>(R.id.mainBottomLayout).childCount)

        TestBackend.start("\"showBannerAd\": true" to "\"showBannerAd\": false")
        val withoutBanner = enterApp()
        assertTrue(withoutBanner.findViewById<View>(R.id.mainContentLayout).isShown)
        assertEquals(0, withoutBanner.findViewById<LinearLayout>(R.id.mainBottomLayout).childCount)
    }

    @Test
    fun returningFromThePlayerTriesAppBrainOnlyWhenListAdsAreOn() {
        val main = enterApp() as MainActivity
        // mainAd stays null with no fill, while interstitialBuilder is only checked for being set,
        // which marks that an interstitial was tried after the player closed.
        assertNull(main.mainAd)
        returnFromPlayer(main)
        assertNotNull(main.interstitialBuilder)

        TestBackend.start("\"showListAd\": true" to "\"showListAd\": false")
        val withoutListAds = enterApp() as MainActivity
        returnFromPlayer(withoutListAds)
        assertNull(withoutListAds.interstitialBuilder)
    }
}
