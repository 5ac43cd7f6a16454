/*
 * Hosts the main screen: a navigation host tied to a bottom navigation bar, a banner ad slot, and
 * an interstitial ad kept loaded for use after playback. onCreate sets up navigation, then the
 * banner, then the interstitial, and may open a rating prompt based on the stored session count.
 * List clicks store the chosen video or image in SessionData before navigating. Each time a
 * launched screen returns, videoCount grows and onActivityResult picks the rating prompt, the
 * loaded AdMob interstitial, or an AppBrain interstitial as a fallback; whether mainAd is set and
 * loaded decides between the two ads.
 */
package eldefen.electronicmusic.populardjs.presentation.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Configuration
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.image.list.ImageListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.rate.RateDialog
import eldefen.electronicmusic.populardjs.utils.CustomAppCompatActivity
import eldefen.electronicmusic.populardjs.utils.Navigation

class MainActivity : CustomAppCompatActivity(), VideoListClickListener, ImageListClickListener {
    private var navController: NavController? = null
    /**
     * Stays null when list ads are disabled and is set back to null when loading fails, which
     * sends onActivityResult to the AppBrain fallback.
     */
    var mainAd: InterstitialAd? = null
    /**
     * Counts returns to onActivityResult for this activity instance only; it is not saved, so it
     * restarts at 0 when the activity is recreated.
     */
    var videoCount = 0
    /**
     * Kept in a field so the listener's onAdLoaded can show the builder it belongs to; each
     * fallback replaces it.
     */
    var interstitialBuilder: InterstitialBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        loadView()
        loadMainBanner()
        loadMainInterstitial()

        val configuration = SessionData.getConfiguration(this)
        val preferences = Preferences.getInstance(this)
        // Uses the persisted session count, so with appiraterViews 5 the prompt can open on
        // sessions 5, 10, 15 and so on.
        if (shouldShowRate(configuration, preferences.sessionCount)) {
            getRateDialog()
        }
    }

    private fun loadView() {
        // The layout must contain this NavHostFragment; otherwise navController stays null and the
        // !! on the next line throws.
        navController = (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment?)?.navController
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.mainBottomNavigationView), navController!!)
    }

    private fun loadMainBanner() {
        // The banner is skipped only when a configuration exists and turns banners off; a null
        // configuration still loads the banner. The skip path reveals content the same way a
        // failed banner load does.
        if (SessionData.getConfiguration(this) != null && !SessionData.getConfiguration(this).showBannerAd) {
            findViewById<LinearLayout>(R.id.mainBottomLayout).removeAllViews()
            findViewById<ProgressBar>(R.id.mainProgressBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mainContentLayout).visibility = View.VISIBLE
        } else {
            val adView = AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adsAdmobBanner)
            val adRequest = AdRequest.Builder().build()
            adView.adListener = mainBannerAdListener
            adView.loadAd(adRequest)
            findViewById<LinearLayout>(R.id.mainBannerAd).addView(adView)
        }
    }

    private fun loadMainInterstitial() {
        // With no configuration the interstitial is loaded by default.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this).showListAd) {
            mainAd = InterstitialAd(this)
            mainAd?.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest: AdRequest = AdRequest.Builder().build()
            mainAd?.adListener = mainInterstitialAdListener
            mainAd?.loadAd(adRequest)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Incremented before the check, so the first return counts as 1; with appiraterViews 3 the
        // prompt can appear on the 3rd, 6th and 9th return.
        videoCount++
        val configuration = SessionData.getConfiguration(this)

        // Rating takes priority, so no ad is shown on a return that opens the prompt.
        if (shouldShowRate(configuration, videoCount)) {
            getRateDialog()
        } else if (shouldShowAd(configuration)) {
            // shouldShowAd has just confirmed mainAd is non-null and loaded, so the !! holds here.
            mainAd!!.show()
        } else if (shouldShowAppbrainAd(configuration)) {
            // The AppBrain interstitial is preloaded and only shown from onAdLoaded; if loading
            // fails nothing is shown.
            interstitialBuilder = InterstitialBuilder.create().setListener(object : InterstitialListener {
                override fun onPresented() {
                }

                override fun onDismissed(reinforcedSuccess: Boolean) {
                }

                override fun onClick() {
                }

                override fun onAdLoaded() {
                    if (interstitialBuilder != null) {
                        interstitialBuilder!!.show(this@MainActivity)
                    }
                }

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError) {}
            }).preload(this)
        }
    }

    private fun shouldShowRate(configuration: Configuration?, count: Int): Boolean {
        val preferences: Preferences = Preferences.getInstance(this)
        // All five conditions must hold; isFinishing keeps the prompt from opening on a closing
        // activity.
        return !preferences.isAppRated && !isFinishing && configuration != null && configuration.showAppirater && count % configuration.appiraterViews == 0
    }

    private fun shouldShowAd(configuration: Configuration?): Boolean {
        // Its load-state test is the opposite of shouldShowAppbrainAd's, so exactly one ad path is
        // eligible whenever list ads are allowed.
        return mainAd != null && mainAd!!.isLoaded && (configuration == null || configuration.showListAd)
    }

    private fun shouldShowAppbrainAd(configuration: Configuration?): Boolean {
        return (mainAd == null || !mainAd!!.isLoaded) && (configuration == null || configuration.showListAd)
    }

    private fun getRateDialog() {
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        // On success the Play in-app review flow is launched and the app is marked rated once the
        // flow completes, whether or not a review was left. On failure the app's own RateDialog is
        // added after 750 ms.
        request.addOnCompleteListener { task: Task<ReviewInfo?> ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    val preferences: Preferences = Preferences.getInstance(this)
                    preferences.isAppRated = true
                    // The flow has finished.
                }
            } else {
                Handler().postDelayed({
                    val dialog = RateDialog.newInstance()
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.add(dialog, "RATE_DIALOG")
                    // commitAllowingStateLoss avoids an exception if the delayed commit runs after
                    // the activity state has been saved.
                    fragmentTransaction.commitAllowingStateLoss()
                }, 750)
            }
        }
    }

    override fun onVideoClicked(video: Video) {
        SessionData.currentVideo = video
        // True when either the favourites or the history tab is selected; the player screen
        // receives this flag.
        val isFavouriteTab: Boolean = (findViewById<BottomNavigationView>(
                R.id.mainBottomNavigationView) != null && findViewById<BottomNavigationView>(R.id.mainBottomNavigationView).selectedItemId == R.id.favouritesFragment) || findViewById<BottomNavigationView>(R.id.mainBottomNavigationView) != null && findViewById<BottomNavigationView>(
                R.id.mainBottomNavigationView).selectedItemId == R.id.historyFragment
        Navigation.navigateToPlayerView(this, isFavouriteTab)
    }

    override fun onAppClicked() {
        Navigation.navigateToCrossPromotionView(this)
    }

    /**
     * The content layout stays hidden behind the progress bar until the banner either loads or
     * fails; on failure the bottom layout is also emptied so no blank slot remains.
     */
    private val mainBannerAdListener: AdListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            findViewById<LinearLayout>(R.id.mainBottomLayout).removeAllViews()
            findViewById<ProgressBar>(R.id.mainProgressBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mainContentLayout).visibility = View.VISIBLE
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            findViewById<ProgressBar>(R.id.mainProgressBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mainContentLayout).visibility = View.VISIBLE
        }
    }

    private val mainInterstitialAdListener: AdListener = object : AdListener() {
        // Requests a fresh interstitial after each close, so the next return to this activity can
        // show one again.
        override fun onAdClosed() {
            super.onAdClosed()
            if (mainAd != null) {
                val adRequest: AdRequest = AdRequest.Builder().build()
                mainAd?.loadAd(adRequest)
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // After this, shouldShowAppbrainAd becomes true and onAdClosed no longer reloads, so
            // AdMob is not retried for the rest of this instance.
            mainAd = null
        }
    }

    override fun onBackPressed() {
        // Back on the home tab closes the activity; on any other tab it moves up within the
        // navigation graph instead.
        if (findViewById<BottomNavigationView>(R.id.mainBottomNavigationView) != null && findViewById<BottomNavigationView>(
                        R.id.mainBottomNavigationView).selectedItemId == R.id.homeFragment) {
            finish()
            overrideTransition()
        } else {
            if (navController != null) {
                navController?.navigateUp()
            }
        }
    }

    override fun onImageClicked(image: Image) {
        // The image is stored before navigation so the image view can read it from SessionData.
        SessionData.currentImage = image
        Navigation.navigateToPlayerImageView(this)
    }
}
