/*
 * Builds the home screen: a dated intro, a daily video card, an optional promoted-app card, small
 * random samples of recent, trending and favourite videos and images, and either a rate block or
 * an add-content block. onViewCreated creates each RecyclerView and hands a fresh list field to
 * its adapter. onResume then refills those fields from SessionData and notifies the adapters, so
 * the initialize methods must run before any update method. Recent, trending and image samples are
 * drawn only while their list is empty, so they stay the same across resumes of one view;
 * favourites are redrawn on every resume.
 */
package eldefen.electronicmusic.populardjs.presentation.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.image.list.ImageListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.FavouriteListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.HomeVideoListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator
import eldefen.electronicmusic.populardjs.utils.Navigation
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener
import eldefen.electronicmusic.populardjs.utils.widgets.AppThumbnail
import eldefen.electronicmusic.populardjs.utils.widgets.VideoThumbnail

import java.util.Calendar

class HomeFragment: Fragment() {

    /**
     * Each list is null until onViewCreated runs its initialize method, then empty until the first
     * onResume fills it; images stays null unless the configuration content is "HIBRIDO".
     */
    private var recentVideos: ArrayList<Video>? = null
    private var trendingVideos: ArrayList<Video>? = null
    private var favouritesVideos: ArrayList<Video>? = null
    private var images: ArrayList<Image>? = null

    /**
     * Adapters are built over the list fields above; imagesAdapter stays null under the same
     * condition as images, so updateImages' notify becomes a no-op.
     */
    private var trendingAdapter: VideoListAdapter? = null
    private var recentAdapter: HomeVideoListAdapter? = null
    private var favouritesAdapter: FavouriteListAdapter? = null
    private var imagesAdapter: ImageListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Every `activity as MainActivity` cast in this class throws ClassCastException if the
     * fragment is hosted by any other activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeRecentVideos()
        initializeTrendingVideos()
        initializeFavourites()
        initializeImages()

        // The daily video is looked up again at click time rather than reusing the one shown by
        // updateDailyVideo.
        requireView().findViewById<CardView>(R.id.dailyVideoCardView).setSafeClickListener {
            (activity as MainActivity).onVideoClicked(SessionData.getDailyVideo(context))
        }

        requireView().findViewById<CardView>(R.id.dailyAppCardView).setSafeClickListener {
            (activity as MainActivity).onAppClicked()
        }

        requireView().findViewById<TextView>(R.id.imagesViewAllTextView).setSafeClickListener {
            Navigation.navigateToMainImageView(activity!!)
        }

        requireView().findViewById<TextView>(R.id.recentVideosViewAllTextView).setSafeClickListener {
            // The navigation happens only while the fragment still has a view, since
            // findNavController needs a view attached to a navigation host.
            this@HomeFragment.view?.let { androidx.navigation.Navigation.findNavController(it).navigate(R.id.recentFragment, null) }
        }

        requireView().findViewById<TextView>(R.id.trendingVideosViewAllTextView).setSafeClickListener {
            this@HomeFragment.view?.let { androidx.navigation.Navigation.findNavController(it).navigate(R.id.trendingFragment, null) }
        }

        requireView().findViewById<TextView>(R.id.favouritesVideosViewAllTextView).setSafeClickListener {
            this@HomeFragment.view?.let { androidx.navigation.Navigation.findNavController(it).navigate(R.id.favouritesFragment, null) }
        }

        requireView().findViewById<Button>(R.id.rateButton).setSafeClickListener {
            // The flag is set before navigating away, so updateRateLayout hides the rate block on
            // the next resume and shows the add-content block instead.
            Preferences.getInstance(activity).isAppRated = true
            Navigation.navigateToRateView(activity!!)
        }

        requireView().findViewById<Button>(R.id.addContentButton).setSafeClickListener {
            Navigation.navigateToAddVideos(activity!!)
        }

        requireView().findViewById<Button>(R.id.feedbackButton).setSafeClickListener {
            Navigation.navigateToFeedback(activity!!)
        }
    }

    /**
     * Shows recent videos in a two-column staggered grid; the adapter gets the favourites list as
     * it is now, and updateRecentVideos refreshes it on each resume.
     */
    private fun initializeRecentVideos() {
        recentVideos = ArrayList()
        recentAdapter = HomeVideoListAdapter(
            activity as MainActivity,
            recentVideos!!, SessionData.getFavourites(activity)
        )
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).adapter = recentAdapter
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).visibility = View.VISIBLE
    }

    /**
     * Same setup as recent videos but in one column with VideoListAdapter; updateTrendingVideos
     * fills the list, at most two items.
     */
    private fun initializeTrendingVideos() {
        trendingVideos = ArrayList()
        trendingAdapter = VideoListAdapter(
            activity as MainActivity,
            trendingVideos!!, SessionData.getFavourites(activity)
        )
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).adapter = trendingAdapter
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).visibility = View.VISIBLE
    }

    /**
     * Unlike the other sections, no visibility is set here; updateFavouritesVideos shows or hides
     * the list and its header on each resume.
     */
    private fun initializeFavourites() {
        favouritesVideos = ArrayList()
        favouritesAdapter = FavouriteListAdapter(
            activity as MainActivity,
            favouritesVideos!!)
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).adapter = favouritesAdapter
    }

    /**
     * The images section is built only when a configuration exists and its content equals
     * "HIBRIDO"; otherwise the list and its header are hidden and the fields stay null.
     */
    private fun initializeImages() {
        val config = SessionData.getConfiguration(activity)
        if (config != null && config.content == "HIBRIDO") {
            images = ArrayList()
            imagesAdapter = ImageListAdapter(
                activity as MainActivity,
                images!!)
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).addItemDecoration(VideoListDecorator(activity))
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).adapter = imagesAdapter
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.imagesHeaderLayout).visibility = View.GONE
        }

        // The section label uses the Spanish name when the first locale's language contains "es",
        // else the English name; if the chosen name is null the layout's own text stays. This runs
        // even when the section is hidden. API N and up reads locales[0]; older versions read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (resources.configuration.locales[0].language.contains("es") && config?.imagesSpanishName != null) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = config.imagesSpanishName
            } else if (!resources.configuration.locales[0].language.contains("es") && config?.imagesEnglishName != null) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = config.imagesEnglishName
            }
        } else {
            if (resources.configuration.locale.language.contains("es") && config?.imagesSpanishName != null) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = config.imagesSpanishName
            } else if (!resources.configuration.locale.language.contains("es") && config?.imagesEnglishName != null) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = config.imagesEnglishName
            }
        }
    }

    /**
     * Each resume refreshes every section, so changes made on other screens, such as new
     * favourites or a rating, show up on return.
     */
    override fun onResume() {
        super.onResume()

        updateTodayDate()
        updateDailyVideo()
        updateDailyApp()
        updateRecentVideos()
        updateTrendingVideos()
        updateRateLayout()
        updateFavouritesVideos()
        updateImages()
    }

    /**
     * Formats the current date with the device's short date format and puts it into the mainIntro
     * string.
     */
    private fun updateTodayDate() {
        val dateFormat = android.text.format.DateFormat.getDateFormat(context)
        val c = Calendar.getInstance()
        val today = dateFormat.format(c.time)
        requireView().findViewById<TextView>(R.id.introText).text = getString(R.string.mainIntro, today)
    }

    /**
     * Fills the daily video card's title, thumbnail and like icon from the current SessionData
     * daily video.
     */
    private fun updateDailyVideo() {
        val dailyVideo = SessionData.getDailyVideo(context)
        val videoTitle = requireView().findViewById<TextView>(R.id.dailyVideoTitleTextView)
        val videoImage: ImageView = requireView().findViewById<VideoThumbnail>(R.id.dailyVideoThumbnailImage)
        val videoGradient = requireView().findViewById<View>(R.id.dailyVideoGradientImage)
        updateVideoLayout(dailyVideo, videoTitle, videoImage, videoGradient)
        val likeImage = requireView().findViewById<ImageView>(R.id.dailyVideoLikeImageView)
        updateLikeStatus(dailyVideo, likeImage)
    }

    private fun updateDailyApp() {
        // The card shows only when the configuration exists and cross promotion is enabled; the
        // later getConfiguration(context) calls are reached only after that non-null check has
        // passed.
        if (SessionData.getConfiguration(activity)?.isCrossPromoEnabled == true) {
            requireView().findViewById<TextView>(R.id.dailyAppTitleTextView).text = SessionData.getConfiguration(context).promotedAppName
            Picasso.get().load(SessionData.getConfiguration(context).promotedAppThumb).into(requireView().findViewById<AppThumbnail>(R.id.dailyAppThumbnailImage), object: Callback {
                override fun onSuccess() {

                }

                // The callback may run after the view is destroyed, so the view and context are
                // both null-checked before the default thumbnail is set.
                override fun onError(e: Exception) {
                    view?.findViewById<AppThumbnail>(R.id.dailyAppThumbnailImage)
                        ?.setImageDrawable(context?.resources?.getDrawable(R.drawable.ic_default_thumbnail))
                }
            })
            requireView().findViewById<CardView>(R.id.dailyAppCardView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.dailyAppCardView).visibility = View.GONE
        }
    }

    private fun updateRecentVideos() {
        // Drawing happens only when the list is empty, so the sample is fixed for the life of this
        // view. The session list is copied before shuffling, so its order is left as is. Example:
        // with 10 videos the first 4 of the shuffled copy are shown; with 3 videos all 3 are
        // shown.
        if (recentVideos != null && recentVideos!!.isEmpty()) {
            if (SessionData.getVideos(activity) != null && SessionData.getVideos(activity).isNotEmpty()) {
                val videos = ArrayList(SessionData.getVideos(activity).toMutableList())
                videos.shuffle()
                recentVideos?.addAll(videos.subList(0, minOf(4, videos.size)))
            }
        }
        // Favourites are refreshed even when no new sample was drawn, so like states changed
        // elsewhere appear on return.
        recentAdapter?.updateFavourites(context!!)
        recentAdapter?.notifyDataSetChanged()
    }

    private fun updateTrendingVideos() {
        // Same rule as recent videos but with at most two items. Example: 5 trending videos give 2
        // random ones, and 1 gives that one.
        if (trendingVideos != null && trendingVideos!!.isEmpty()) {
            if (SessionData.getTrendingVideos(activity) != null && SessionData.getTrendingVideos(activity).isNotEmpty()) {
                val trendingList = ArrayList(SessionData.getTrendingVideos(activity).toMutableList())
                trendingList.shuffle()
                trendingVideos?.addAll(trendingList.subList(0, minOf(2, trendingList.size)))
            }
        }
        trendingAdapter?.updateFavourites(context!!)
        trendingAdapter?.notifyDataSetChanged()
    }

    private fun updateFavouritesVideos() {
        // Favourites are redrawn on every resume. The shuffle acts on the list returned by
        // SessionData itself, not on a copy. More than two favourites give the first three after
        // shuffling, so at most three show. Example: 5 favourites give 3, and 2 give both.
        if (SessionData.getFavourites(activity) != null && SessionData.getFavourites(activity).isNotEmpty()) {
            val favouritesList = SessionData.getFavourites(activity)
            favouritesList.shuffle()
            favouritesVideos?.clear()
            if (favouritesList.size > 2) {
                favouritesVideos?.addAll(favouritesList.subList(0, 3))
            } else {
                favouritesVideos?.addAll(favouritesList)
            }
            favouritesAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.favouritesHeaderLayout).visibility = View.VISIBLE
        } else {
            // With no favourites, the list is cleared and the whole section, header included, is
            // hidden.
            favouritesVideos?.clear()
            favouritesAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.favouritesHeaderLayout).visibility = View.GONE
        }
    }

    private fun updateImages() {
        // Images are sampled only in "HIBRIDO" mode and only while the list is empty, taking at
        // most two. The shuffle acts on the returned list itself.
        if (SessionData.getConfiguration(activity)?.content == "HIBRIDO") {
            if (images != null && images!!.isEmpty()) {
                if (SessionData.getImages(activity) != null && SessionData.getImages(activity).isNotEmpty()) {
                    val imagesList = SessionData.getImages(activity)
                    imagesList.shuffle()
                    images?.addAll(imagesList.subList(0, minOf(2, imagesList.size)))
                }
            }
            imagesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Exactly one of the rate and add-content layouts is visible. The rate block shows only when
     * the app is not marked rated and the session count has reached appiraterViews. Example: a
     * threshold of 5 and a session count of 5 shows the rate block; a count of 4 shows add
     * content.
     */
    private fun updateRateLayout() {
        val notRated = !Preferences.getInstance(activity).isAppRated
        val sessionCount = Preferences.getInstance(activity).sessionCount
        val appiraterViews = SessionData.getConfiguration(activity).appiraterViews
        val shouldShowRate = notRated && sessionCount >= appiraterViews
        if (shouldShowRate) {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.addContentLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addContentLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Every "1.jpg" in the thumbnail URL is replaced with "0.jpg" before loading; the gradient
     * view and image are passed to the callback object that Picasso calls when loading finishes.
     */
    private fun updateVideoLayout(video: Video, videoTitle: TextView, videoImage: ImageView, videoGradient: View) {
        videoTitle.text = video.title
        Picasso.get().load(video.thumbnail.replace("1.jpg", "0.jpg")).into(videoImage, HomeFragmentUpdateVideoLayoutClosure(videoGradient, videoImage))
    }

    /**
     * Finds whether the video is a favourite by matching _id against the stored favourites; an
     * empty list means not a favourite. A favourite gets ic_unlike and any other video gets
     * ic_like.
     */
    private fun updateLikeStatus(video: Video, image: ImageView) {
        var like = false
        val favouriteList = SessionData.getFavourites(context)
        if (favouriteList.isNotEmpty()) {
            for (fav in favouriteList) {
                if (fav._id == video._id) {
                    like = true
                    break
                }
            }
        }
        if (like) {
            image.setImageResource(R.drawable.ic_unlike)
        } else {
            image.setImageResource(R.drawable.ic_like)
        }
    }

}
