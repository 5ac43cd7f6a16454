/*
 * Shows a single-column list of the session's images under a toolbar whose title and up button
 * follow the session configuration. It also runs two ad paths: an AdMob banner in the bottom
 * layout, and an AdMob interstitial that reloads itself after each close, with AppBrain as a
 * fallback. Each time a result returns to this activity, a counter decides whether to ask for a
 * rating, show the AdMob interstitial or preload an AppBrain one. Rating uses the Play in-app
 * review flow and falls back to RateDialog when the request fails.
 */
package eldefen.electronicmusic.populardjs.presentation.image.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.play.core.review.ReviewManagerFactory

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Configuration
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.presentation.image.list.ImageListAdapter
import eldefen.electronicmusic.populardjs.presentation.image.list.ImageListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator
import eldefen.electronicmusic.populardjs.presentation.rate.RateDialog
import eldefen.electronicmusic.populardjs.utils.CustomAppCompatActivity
import eldefen.electronicmusic.populardjs.utils.Navigation

import kotlinx.android.synthetic.main.activity_main_image.*

class MainImageActivity : CustomAppCompatActivity(), ImageListClickListener {

    // Held as a field so the listener's onAdLoaded can show the same builder that preload was
    // called on.
    var interstitialBuilder: InterstitialBuilder? = null

    // Null when list ads are disabled or loading failed; shouldShowAd and shouldShowAppbrainAd
    // both branch on it.
    var mainAd: InterstitialAd? = null
    // Lives only in memory, so it starts again at 0 whenever the activity is recreated.
    var imageCount = 0

    private val mainInterstitialAdListener = object: AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Dropping the ad makes shouldShowAd false from now on and stops onAdClosed from
            // reloading, so later results go to the AppBrain path.
            mainAd = null
        }

        override fun onAdClosed() {
            super.onAdClosed()
            if (mainAd != null) {
                val adRequest = AdRequest.Builder()
                    .build()

                // Loads a fresh ad so a later onActivityResult can find isLoaded true again.
                mainAd!!.loadAd(adRequest)
            }
        }
    }

    private val mainBannerAdListener = object: AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Clears the whole bottom layout, which removes the failed AdView along with anything
            // else in it.
            val mLinearLayout = findViewById<LinearLayout>(R.id.mainBottomLayout)
            mLinearLayout.removeAllViews()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_image)
        loadView()
        loadHeader()
        loadMainBanner()
        loadMainInterstitial()

        val configuration = SessionData.getConfiguration(this)
        // At launch the persisted session count is used instead of imageCount; with appiraterViews
        // 3 the prompt comes on sessions 3, 6, 9 and so on.
        if (shouldShowRate(configuration, Preferences.getInstance(this).sessionCount)) {
            getRateDialog()
        }

    }

    private fun loadView() {
        val adapter = ImageListAdapter(this, SessionData.getImages(this))
        mainRecyclerView.setHasFixedSize(true)
        // A span count of 1 makes the staggered grid a single vertical column.
        mainRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        mainRecyclerView.addItemDecoration(VideoListDecorator(this))
        mainRecyclerView.adapter = adapter
    }

    private fun loadHeader() {
        setSupportActionBar(mainToolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)

            val configuration = SessionData.getConfiguration(this)
            // When images are the app's main content there is no up arrow; otherwise homeImage is
            // hidden and the up arrow is shown, and onOptionsItemSelected answers it by finishing.
            if (configuration.content == "IMAGENES") {
                supportActionBar?.setDisplayShowHomeEnabled(false)
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
            } else {
                homeImage.visibility = View.GONE
                supportActionBar?.setDisplayShowHomeEnabled(true)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }

            // The locales list exists from API 24; older versions read the single locale field. If
            // the matching name is null, the title keeps its layout text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (resources.configuration.locales[0].language.contains("es") && configuration.imagesSpanishName != null) {
                    homeTitle.text = configuration.imagesSpanishName
                } else if (resources.configuration.locales[0].language.contains("es") == false && configuration.imagesEnglishName != null) {
                    homeTitle.text = configuration.imagesEnglishName
                }
            } else {
                if (resources.configuration.locale.language.contains("es") && configuration.imagesSpanishName != null) {
                    homeTitle.text = configuration.imagesSpanishName
                } else if (resources.configuration.locale.language.contains("es") == false && configuration.imagesEnglishName != null) {
                    homeTitle.text = configuration.imagesEnglishName
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the id the action bar gives the up arrow.
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadMainBanner() {
        // Only an explicit showBannerAd of false removes the bottom layout; a null configuration
        // falls through and loads the banner.
        if ((SessionData.getConfiguration(this) != null) && (SessionData.getConfiguration(this).showBannerAd == false)) {
            val mLinearLayout = findViewById<LinearLayout>(R.id.mainBottomLayout)
            mLinearLayout.removeAllViews()
        } else {
            val adView = AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adsAdmobBanner)
            val adRequest = AdRequest.Builder()
                .build()
            adView.adListener = mainBannerAdListener
            adView.loadAd(adRequest)
            // The banner goes into mainBannerAd, while the failure listener clears
            // mainBottomLayout.
            mainBannerAd.addView(adView)
        }
    }

    private fun loadMainInterstitial() {
        // A null configuration counts as list ads enabled, the same rule shouldShowAd and
        // shouldShowAppbrainAd use.
        if ((SessionData.getConfiguration(this) == null) || (SessionData.getConfiguration(this).showListAd)) {
            mainAd = InterstitialAd(this)
            mainAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest = AdRequest.Builder()
                .build()
            mainAd!!.adListener = mainInterstitialAdListener
            mainAd!!.loadAd(adRequest)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The counter goes up before the check, so the first returned result is checked with 1.
        imageCount += 1

        val configuration = SessionData.getConfiguration(this)
        // Rating comes first: with appiraterViews 5, results 5 and 10 ask for a rating even when
        // an interstitial is loaded, and the others can show an ad.
        if (shouldShowRate(configuration, imageCount)) {
            getRateDialog()
        } else if (shouldShowAd(configuration)) {
            // shouldShowAd has already checked that mainAd is non-null and loaded.
            mainAd!!.show()
        } else if (shouldShowAppbrainAd(configuration)) {
            // The ad is shown as soon as its preload finishes; every other callback does nothing.
            interstitialBuilder = InterstitialBuilder.create().setListener(object: InterstitialListener {
                override fun onAdLoaded() {
                    interstitialBuilder?.show(this@MainImageActivity)
                }

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError?) {
                }

                override fun onClick() {
                }

                override fun onDismissed(reinforcedSuccess: Boolean) {
                }

                override fun onPresented() {
                }

            })
            interstitialBuilder?.preload(this)
        }
    }

    // The prompt is due when the count is a multiple of appiraterViews: a count of 4 with
    // appiraterViews 2 gives 4 % 2 = 0, so the prompt shows if the app is not yet rated and the
    // activity is not finishing.
    private fun shouldShowRate(configuration: Configuration?, sessionCount: Int): Boolean {
        val preferences = Preferences.getInstance(this)
        return !preferences.isAppRated &&
                !isFinishing && configuration != null &&
                configuration.showAppirater &&
                (sessionCount % configuration.appiraterViews == 0)
    }

    private fun shouldShowAd(configuration: Configuration?): Boolean {
        return mainAd != null && mainAd!!.isLoaded && ((configuration == null) || (configuration.showListAd))
    }

    // AppBrain is only the fallback when no AdMob interstitial is ready
    private fun shouldShowAppbrainAd(configuration: Configuration?): Boolean {
        // This is the exact negation of the first part of shouldShowAd, so when list ads are
        // enabled only one of the two is true.
        return !(mainAd != null && mainAd!!.isLoaded) && ((configuration == null) || (configuration.showListAd))
    }

    // The review request runs asynchronously, and its outcome picks between the in-app review flow
    // and the RateDialog fallback.
    private fun getRateDialog() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                // isAppRated is set when the launch flow completes, without checking whether it
                // succeeded or whether a review was left.
                flow.addOnCompleteListener { _ ->
                    val preferences = Preferences.getInstance(this)
                    preferences.isAppRated = true
                }
            } else {
                // The fallback dialog is added after 750 ms, and commitAllowingStateLoss lets the
                // commit go through even after state has been saved.
                Handler().postDelayed({
                    val newInstance = RateDialog.newInstance()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.add(newInstance, "RATE_DIALOG")
                    ft.commitAllowingStateLoss()
                }, 750)
            }
        }
    }

    override fun onImageClicked(image: Image) {
        // The selection is handed to the next screen through SessionData, not through intent
        // extras.
        SessionData.currentImage = image
        Navigation.navigateToPlayerImageView(this)
    }

    // Back behaves like the up arrow: the activity finishes and applies the same transition.
    override fun onBackPressed() {
        finish()
        overrideTransition()
    }
}
