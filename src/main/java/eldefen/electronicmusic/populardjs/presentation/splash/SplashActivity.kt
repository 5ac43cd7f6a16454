/*
 * Runs the launch screen: it starts loading an optional full-screen ad, fetches the remote
 * configuration, loads videos and/or images into SessionData, and then reveals an enter button.
 * getConfiguration picks the path from the configuration's content value. "VIDEOS" and "HIBRIDO"
 * go through getVideos and getDailyVideo, only "VIDEOS" skips the image task, and any other value
 * goes straight to GetImagesTask. Each successful path ends in getPrivacyPolicyDialog, which
 * either reveals the button after a delay or shows the dialog whose acceptance reveals it. Tapping
 * the button shows whichever interstitial is available, and the main view opens when that ad
 * closes or fails, or at once when no ad is shown.
 */
package eldefen.electronicmusic.populardjs.presentation.splash

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.client.ImageClient
import eldefen.electronicmusic.populardjs.client.RequestClient
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Configuration
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.model.ImageList
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.privacypolicy.PrivacyPolicyDialog
import eldefen.electronicmusic.populardjs.utils.CustomAppCompatActivity
import eldefen.electronicmusic.populardjs.utils.Navigation
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener

import java.util.Calendar

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Implements the dialog's callback so that accepting the policy continues straight to the enter
 * button.
 */
class SplashActivity : CustomAppCompatActivity(), PrivacyPolicyDialog.PrivacyPolicyActions {

    /**
     * Stays null when the cached configuration disables the splash ad or when loading fails;
     * getEnterButton and onEnterClick choose their branch from this null or loaded state.
     */
    var splashAd: InterstitialAd? = null
    /**
     * Built only in onEnterClick when splashAd is not loaded, and kept as a field so its load
     * callback can show it.
     */
    var interstitialBuilder: InterstitialBuilder? = null

    private val splashAdListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Clearing the field makes getEnterButton halve its delay and makes onEnterClick fall
            // through to the InterstitialBuilder branch.
            splashAd = null
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // Once splashAd.show() runs in onEnterClick, closing the ad is the only way this
            // screen moves on to the main view.
            Handler().postDelayed({
                Navigation.navigateToMainView(this@SplashActivity)
            }, 200L)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs after setContentView, because later steps look up views such as layoutFullscreen
        // and splashButton by id.
        checkOpenFromNotification()
    }

    private fun checkOpenFromNotification() {
        val context = this
        // The flag is reset before finishing, so only one launch is skipped and the next launch
        // runs the full flow.
        if(Preferences.getInstance(context).isAppOpenFromNotification){
            Preferences.getInstance(context).isAppOpenFromNotification = false
            finish()
        }else{
            // The ad starts loading before the configuration request returns, so
            // loadSplashInterstitial decides from the configuration cached by an earlier session.
            loadSplashInterstitial()
            getConfiguration()
        }
    }

    private fun loadSplashInterstitial() {
        val context = this
        // A missing configuration counts as permission to show the ad.
        if(SessionData.getConfiguration(context) == null || SessionData.getConfiguration(context).showSplashAd) {
            splashAd = InterstitialAd(context)
            splashAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest = AdRequest.Builder().build()
            splashAd!!.adListener = splashAdListener
            splashAd!!.loadAd(adRequest)
        }
    }

    internal fun getConfiguration(){
        val context = this
        RequestClient.getRequestInterface().getConfiguration(
            getString(R.string.backendId),
            object : Callback<Configuration> {
                override fun success(configuration: Configuration?, response: Response) {
                    // A null body leaves the previously cached configuration in place, and the
                    // null check below then sends the flow to images.
                    if(configuration != null)
                        SessionData.setConfiguration(context, configuration)

                    if(configuration != null && (configuration.content == "VIDEOS" || configuration.content == "HIBRIDO"))
                        getVideos()
                    else
                        getImages()
                }

                // On a failed request the cached configuration picks the path, so a first start
                // with no cache and no network goes to the image task.
                override fun failure(error: RetrofitError) {
                    val configuration = SessionData.getConfiguration(context)
                    if(configuration != null && (configuration.content == "VIDEOS" || configuration.content == "HIBRIDO"))
                        getVideos()
                    else
                        getImages()
                }
            }
        )
    }

    internal fun getVideos(){
        RequestClient.getRequestInterface().getVideos(
            getString(R.string.category_name),
            object : Callback<List<Video>> {

                override fun success(videos: List<Video>?, response: Response) {
                    if(videos != null && videos.isNotEmpty()) {
                        SessionData.setVideos(this@SplashActivity, videos)
                        // Both entries receive the same videos; the trending entry gets a mutable
                        // copy made by toMutableList.
                        SessionData.setTrendingVideos(this@SplashActivity, videos.toMutableList())
                        getDailyVideo()
                    }else{
                        handleError()
                    }
                }

                override fun failure(error: RetrofitError) {
                    handleError()
                }

                // Shared by an empty response and a failed request: if an earlier session left
                // videos in SessionData the flow continues with them, otherwise the snackbar's
                // retry repeats only getVideos, not the configuration request.
                private fun handleError(){
                    if(SessionData.getVideos(this@SplashActivity) == null) {
                        Snackbar.make(
                            findViewById(R.id.layoutFullscreen),
                            R.string.splashErrorMessage,
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.splashErrorAction),
                                object: View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        getVideos()
                                    }
                                })
                            .setActionTextColor(resources.getColor(R.color.colorAccent))
                            .show()
                    }else{
                        getDailyVideo()
                    }
                }
            }
        )
    }

    private fun getImages(){
        // The download runs off the main thread; the result comes back in
        // GetImagesTask.onPostExecute.
        GetImagesTask(this).execute()
    }

    /**
     * Re-picks the daily video on the first run and on any launch whose calendar date differs from
     * the previous launch. For example, a last launch at 23:59 on the 3rd and a new one at 00:01
     * on the 4th gives a new pick, while two launches on the same date keep the earlier choice.
     */
    internal fun getDailyVideo(){
        val lastDate = System.currentTimeMillis()
        val context = this
        val lastAccess = Preferences.getInstance(context).dailyLastDate
        if(lastAccess == 0L){
            val size = SessionData.getVideos(context).size
            // The upper bound of nextInt is exclusive, so a size of 10 yields an index from 0 to
            // 9.
            var pos = Random.nextInt(0, size)
            if(pos == size){
                pos -= 1
            }
            Preferences.getInstance(context).dailyVideoPosition = pos
            SessionData.setDailyVideo(context, SessionData.getVideos(context)[pos])
        }else{
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = lastDate
            val calendarLastDate = Calendar.getInstance()
            calendarLastDate.timeInMillis = lastAccess
            // Day, month and year are compared in the default time zone, so a change of date
            // triggers a new pick even when the two launches are minutes apart.
            if(calendar.get(Calendar.DAY_OF_MONTH) != calendarLastDate.get(Calendar.DAY_OF_MONTH) ||
                calendar.get(Calendar.MONTH) != calendarLastDate.get(Calendar.MONTH) ||
                calendar.get(Calendar.YEAR) != calendarLastDate.get(Calendar.YEAR)){
                val size = SessionData.getVideos(context).size
                var pos = Random.nextInt(0, size)
                if(pos == size){
                    pos -= 1
                }
                Preferences.getInstance(context).dailyVideoPosition = pos
                SessionData.setDailyVideo(context, SessionData.getVideos(context)[pos])
            }
        }

        // Written on every launch, so the next comparison is against the latest launch, not
        // against the day of the last pick.
        Preferences.getInstance(context).dailyLastDate = lastDate

        val configuration = SessionData.getConfiguration(context)

        // "HIBRIDO" continues to load images after the videos, while "VIDEOS" goes straight to the
        // policy step.
        if(configuration != null && configuration.content == "VIDEOS")
            getPrivacyPolicyDialog()
        else
            getImages()
    }

    /**
     * onPostExecute casts the stored context to SplashActivity, so the task has to be created with
     * that activity, as getImages does.
     */
    open class GetImagesTask(val context: Context) : AsyncTask<Void, Void?, ArrayList<Image>?>() {

        override fun doInBackground(vararg params: Void?): ArrayList<Image>? {
            // The image list URL comes from the cached configuration.
            val response = ImageClient.getHttpResponse(SessionData.getConfiguration(context).imageListUrl, context)
            return parseJSON(response)
        }

        /**
         * Returns null for a missing response, the "No Connection" marker, malformed JSON, a
         * missing "photoset" key or any other exception; otherwise it returns the photo list
         * parsed from "photoset".
         */
        private fun parseJSON(msg: String?): ArrayList<Image>? {
            var images: ArrayList<Image>? = null
            val gson = Gson()
            var imgList: ImageList? = null
            try {
                if(msg == null || msg == "No Connection")
                    return null

                val jsonResponse: JSONObject
                try {
                    jsonResponse = JSONObject(msg)
                    imgList = gson.fromJson(
                        jsonResponse.get("photoset").toString(),
                        ImageList::class.java
                    )
                } catch (e: JSONException) {
                    // After a JSON error imgList stays null, so the method returns null and the
                    // caller shows the retry snackbar.
                    Log.i("JSON", "Error parsing JSON data from Flickr")
                }
                if(imgList != null)
                    images = imgList.photo
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return images
        }

        override fun onPostExecute(images: ArrayList<Image>?) {
            super.onPostExecute(images)

            // An empty list is treated the same as a failed download.
            if(images == null || images.size == 0){
                Snackbar.make(
                    (context as SplashActivity).findViewById(R.id.layoutFullscreen),
                    R.string.splashErrorMessage,
                    Snackbar.LENGTH_INDEFINITE
                ).setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.splashErrorAction,
                        object: View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The retry starts again from the configuration request, so the
                                // content type is decided anew.
                                context.getConfiguration()
                            }
                        })
                    .setActionTextColor(context.resources.getColor(R.color.colorAccent))
                    .show()
            }else{
                SessionData.setImages(context, images)
                (context as SplashActivity).getPrivacyPolicyDialog()
            }
        }
    }

    private fun getPrivacyPolicyDialog() {
        // A previously accepted policy reveals the button after 1500 ms, or after 750 ms when
        // getEnterButton halves it.
        if(Preferences.getInstance(this).isPrivacyPolicyAccepted) {
            getEnterButton(1500L)
        }else{
            val dialog = PrivacyPolicyDialog.newInstance()
            // The flow pauses here until the dialog calls onPrivacyPolicyAccepted;
            // commitAllowingStateLoss lets the transaction commit even after the activity's state
            // has been saved.
            supportFragmentManager.beginTransaction().apply {
                add(dialog, "PRIVACY_POLICY_DIALOG")
            }.commitAllowingStateLoss()
        }
    }

    override fun onPrivacyPolicyAccepted() {
        Preferences.getInstance(this).isPrivacyPolicyAccepted = true
        // The shorter 500 ms delay becomes 250 ms when halved.
        getEnterButton(500L)
    }

    private fun getEnterButton(delay: Long) {
        // Wait only half as long when no ad is pending or the ad is already loaded
        var finalDelay = delay
        // With a delay of 1500, an ad that is still loading keeps the full 1500 ms, while a
        // missing or already loaded ad cuts it to 750 ms.
        if(splashAd == null){
            finalDelay /= 2
        }else if(splashAd!!.isLoaded){
            finalDelay /= 2
        }
        Handler().postDelayed({
                // The loader is hidden and the button is animated in; the click handler is
                // attached only once the button is visible.
                findViewById<ProgressBar>(R.id.splashLoader).visibility = View.GONE
                findViewById<Button>(R.id.splashButton)
                    .startAnimation(
                        AnimationUtils.loadAnimation(
                            this@SplashActivity,
                            R.anim.default_button_background
                        )
                    )
                findViewById<Button>(R.id.splashButton).visibility = View.VISIBLE
                findViewById<Button>(R.id.splashButton).setSafeClickListener { onEnterClick() }
            },
            finalDelay
        )
    }

    internal fun onEnterClick() {
        val context = this
        // The session count goes up on every tap, before any ad branch is chosen.
        Preferences.getInstance(context).incrementSessionCount()
        // The configuration is checked again because it may have been fetched after the ad was
        // loaded and may now disable the splash ad.
        if (splashAd != null && splashAd!!.isLoaded && (SessionData.getConfiguration(context) == null || SessionData.getConfiguration(context).showSplashAd)) {
            splashAd!!.show()
        } else if (splashAd != null && splashAd!!.isLoaded) {
            Navigation.navigateToMainView(this)
        } else {
            // With no loaded splashAd, the fallback ad is preloaded and shown when it arrives; a
            // load failure or a dismissal both lead to the main view.
            if(SessionData.getConfiguration(context) == null || SessionData.getConfiguration(context).showSplashAd) {
                interstitialBuilder =
                    InterstitialBuilder.create().setListener(object : InterstitialListener {
                        override fun onAdLoaded() {

                            if (interstitialBuilder != null)
                                interstitialBuilder!!.show(this@SplashActivity)
                        }

                        override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError) {
                            Navigation.navigateToMainView(this@SplashActivity)
                        }

                        override fun onPresented() {

                        }

                        // Dismissal navigates after 200 ms, matching onAdClosed of the first ad.
                        override fun onDismissed(reinforcedSuccess: Boolean) {
                            Handler().postDelayed(
                                {
                                    Navigation.navigateToMainView(this@SplashActivity)
                                },
                                200
                            )
                        }

                        override fun onClick() {

                        }
                    }).preload(context)
            }else{
                Navigation.navigateToMainView(this)
            }
        }
    }

    /**
     * Back closes the splash screen without opening the main view.
     */
    override fun onBackPressed() {
        finish()
        overrideTransition()
    }
}
