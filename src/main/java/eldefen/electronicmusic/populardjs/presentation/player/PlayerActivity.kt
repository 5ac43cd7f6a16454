/*
 * Plays the video held in SessionData.currentVideo in a YouTube player fragment or, when the
 * player app is missing, shows a panel that sends the user to YouTube instead. onCreate sets up
 * the toolbar and then calls loadView, which counts a view, records history, starts the player and
 * fills a related-videos list from the stored videos. The options menu wires up sharing and a like
 * toggle: getLikeIcon sets the starting state, and updateLikeStatus adds or removes the video in
 * the favourites stored through SessionData. View, like and share counters are raised locally and
 * also sent through RequestClient, and the replies are ignored. Fullscreen state is tracked so
 * that back leaves fullscreen before it closes the screen.
 */
package eldefen.electronicmusic.populardjs.presentation.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.client.RequestClient
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.list.VideoListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator
import eldefen.electronicmusic.populardjs.utils.CustomAppCompatActivity
import eldefen.electronicmusic.populardjs.utils.Navigation
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener

import java.util.ArrayList
import java.util.Collections

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Also serves as the click listener for the related-videos list, so tapping an entry replaces this
 * screen with a new player screen for that video.
 */
class PlayerActivity : CustomAppCompatActivity(), VideoListClickListener {

    // Properties

    private var currentVideo: Video? = null
    /**
     * Null until the YouTube player finishes initializing, and calls made through it before then
     * do nothing.
     */
    private var videoPlayer: YouTubePlayer? = null
    /**
     * Set by the player's fullscreen listener and cleared by back or by a return to portrait; it
     * decides whether back leaves fullscreen or closes the screen.
     */
    private var isPlayerFullScreen = false
    /**
     * Assigned in onCreateOptionsMenu, so any icon change made before the menu exists is skipped.
     */
    private var videoLike: MenuItem? = null
    /**
     * Mirrors whether the current video is in the stored favourites. getLikeIcon sets it and
     * updateLikeStatus flips it, relying on it to choose between add and remove.
     */
    private var isVideoFavourite = false

    // Activity Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // The video to play comes through SessionData, not the intent, and every later step reads
        // this field.
        currentVideo = SessionData.currentVideo
        loadHeader()
        loadView()
    }

    // UI

    private fun loadHeader() {
        val toolbar = findViewById<Toolbar>(R.id.playerToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadView() {
        // Order matters: addVideoView runs before loadPlayerView, so the displayed view count
        // already includes this view; a stored 41 shows as 42.
        if (currentVideo != null && SessionData.isPlayerInstalled(this)) {
            addVideoView()
            addVideoHistory()
            loadPlayerView()
            loadRelatedView()
        } else if (currentVideo != null) {
            val titleTextView = findViewById<TextView>(R.id.playerTitleTextView)
            titleTextView.visibility = View.GONE
            val statsLayout = findViewById<LinearLayout>(R.id.playerStatsLayout)
            statsLayout.visibility = View.GONE
            val noPlayerLayout = findViewById<LinearLayout>(R.id.playerNotAvailableLayout)
            noPlayerLayout.visibility = View.VISIBLE
            val noPlayerLayoutButton = findViewById<Button>(R.id.playerNotAvailableButton)
            noPlayerLayoutButton.setSafeClickListener { Navigation.navigateToYouTubeView(this) }
        } else {
            // isPlayerFullScreen is still false at this point, so with no video this finishes the
            // activity.
            onBackPressed()
        }
    }

    private fun loadPlayerView() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val playerFragment = YouTubePlayerSupportFragmentX()
        // commit is asynchronous, and initialize is called on the fragment right after it is
        // queued.
        fragmentTransaction.add(R.id.playerFrameLayout, playerFragment)
        fragmentTransaction.commit()

        playerFragment.initialize(getString(R.string.videoPlayerKey), object : YouTubePlayer.OnInitializedListener {

            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
                // A restored player keeps its previous video and position, so a video is loaded
                // only on a fresh start.
                if (!wasRestored) {
                    videoPlayer = player
                    videoPlayer?.setOnFullscreenListener(object : YouTubePlayer.OnFullscreenListener {
                        override fun onFullscreen(isFullscreen: Boolean) {
                            isPlayerFullScreen = isFullscreen
                        }
                    })

                    // The video id follows the "?v=" query parameter of the stored URL
                    val fullUrlString = currentVideo?.url
                    // For a URL ending in "watch?v=AbC", indexOf finds "?v=" at position i, and i
                    // + 3 skips those three characters, leaving "AbC" as the id.
                    val databaseUrlIndex = currentVideo?.url!!.indexOf("?v=") + 3
                    val cueVideoUrlString = fullUrlString!!.substring(databaseUrlIndex)
                    videoPlayer?.loadVideo(cueVideoUrlString)
                }
            }

            // A failed initialization is ignored: the frame stays empty and videoPlayer stays
            // null.
            override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {}
        })
        val titleTextView = findViewById<TextView>(R.id.playerTitleTextView)
        titleTextView.text = currentVideo?.title
        // Stats show only when the intent carries isFromFavourites set to false; if the extra is
        // missing or true, the stats row is hidden.
        if (intent.hasExtra("isFromFavourites") && !intent.getBooleanExtra("isFromFavourites", false)) {
            val viewsTextView = findViewById<TextView>(R.id.playerVideoViewsTextView)
            viewsTextView.text = getString(R.string.mainVideoViews, currentVideo?.numViews)
            val likesTextView = findViewById<TextView>(R.id.playerVideoLikesTextView)
            likesTextView.text = getString(R.string.mainVideoLikes, currentVideo?.numLikes)
            val sharesTextView = findViewById<TextView>(R.id.playerVideoSharesTextView)
            sharesTextView.text = getString(R.string.mainVideoShares, currentVideo?.numShares)
        } else {
            val statsLayout = findViewById<LinearLayout>(R.id.playerStatsLayout)
            statsLayout.visibility = View.GONE
        }
    }

    private fun loadRelatedView() {
        val recyclerView = findViewById<RecyclerView>(R.id.playerRelatedRecyclerView)
        recyclerView.setHasFixedSize(false)

        // One span laid out vertically gives a single-column list.
        val recyclerViewLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = recyclerViewLayoutManager

        recyclerView.addItemDecoration(VideoListDecorator(this))

        val videosList = ArrayList<Video>()
        // The adapter holds this same list instance, so filling it below and calling
        // notifyDataSetChanged updates the screen.
        val videoListAdapter = VideoListAdapter(this, videosList, SessionData.getFavourites(this))
        recyclerView.adapter = videoListAdapter

        // Show a random quarter of the stored videos as related ones
        val videos = SessionData.getVideos(this)
        if (videos != null && videos.size > 0) {
            Collections.shuffle(videos)
            // Integer division keeps a quarter: 10 stored videos give 2 entries, and 8 also give
            // 2. The earlier shuffle makes the picks vary, and the list stays hidden when no
            // videos are stored.
            videosList.addAll(videos.subList(0, videos.size / 4))
            videoListAdapter.notifyDataSetChanged()
            recyclerView.visibility = View.VISIBLE
        }
    }

    // Actions

    override fun onBackPressed() {
        // In fullscreen, back only leaves fullscreen; a second press closes the screen.
        if (isPlayerFullScreen) {
            videoPlayer?.setFullscreen(false)
            isPlayerFullScreen = false
        } else {
            finish()
            overrideTransition()
        }
    }

    // Actions - Menu

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.player, menu)
        // The share item in R.menu.player must declare a ShareActionProvider, or this cast throws.
        val menuShare = MenuItemCompat.getActionProvider(menu?.findItem(R.id.share)) as ShareActionProvider
        menuShare.setShareIntent(Navigation.navigateToShare(this, currentVideo))
        // Picking a share target counts a share both locally and on the server.
        menuShare.setOnShareTargetSelectedListener { _, _ ->
            addVideoShare()
            true
        }
        videoLike = menu?.findItem(R.id.like)
        // videoLike must be assigned before this runs, since getLikeIcon sets both its icon and
        // isVideoFavourite.
        getLikeIcon()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        } else if (item.itemId == R.id.like) {
            updateLikeStatus()
        }
        // Both handled items still fall through to super, and its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    private fun updateLikeStatus() {
        // Removal finds the stored entry whose _id matches the current video; if there are several
        // matches, the last one wins.
        if (isVideoFavourite) {
            videoLike?.setIcon(R.drawable.ic_like)
            val videosData = SessionData.getFavourites(this)
            if (videosData != null && videosData.size > 0) {
                var videoIndex = 0
                for (x in 0..videosData.size - 1) {
                    if (videosData[x]._id == currentVideo?._id) {
                        videoIndex = x
                    }
                }
                videosData.removeAt(videoIndex)
                SessionData.setFavourites(this, videosData)
            }
            isVideoFavourite = !isVideoFavourite
        } else {
            // Adding appends the video to favourites and counts a like. Removing it does not lower
            // the like count.
            videoLike?.setIcon(R.drawable.ic_unlike)
            val videosData = SessionData.getFavourites(this)
            videosData.add(currentVideo)
            SessionData.setFavourites(this, videosData)
            addVideoLike()
            isVideoFavourite = !isVideoFavourite
        }
    }

    // Actions - Adapter

    override fun onVideoClicked(video: Video) {
        // The next player screen reads this in its onCreate, and this screen finishes once that
        // one is started.
        SessionData.currentVideo = video
        Navigation.navigateToPlayerView(this, false)
        finish()
        overrideTransition()
    }

    override fun onAppClicked() {
        // Nothing to do
    }

    // Actions - Fullscreen

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotating back to portrait clears the flag, so the next back press closes the screen
        // instead of calling setFullscreen(false).
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPlayerFullScreen = false
        }
    }

    // Actions - Stats

    private fun addVideoView() {
        if (currentVideo != null) {
            // The count is raised locally before the request is sent, and the server's reply is
            // ignored either way.
            currentVideo?.numViews = (currentVideo?.numViews)!! + 1
            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoView(currentVideo!!._id, object : Callback<Response> {
                override fun success(authenticateResponse: Response, response: Response) {
                    // Nothing to do
                }

                override fun failure(error: RetrofitError) {
                    // Nothing to do
                }
            })
        }
    }

    private fun addVideoHistory() {
        val historiesData = SessionData.getHistory(this)
        // If no history is stored yet, an empty list is started.
        val videos = historiesData ?: ArrayList()
        var videoExistsInHistory = false
        for (video in videos) {
            if (currentVideo != null && video._id == currentVideo!!._id) {
                videoExistsInHistory = true
            }
        }
        // Only a video not yet in history is put first; one already there keeps its place, so
        // replaying it does not reorder history. The list is saved in both cases.
        if (!videoExistsInHistory) {
            videos.add(0, currentVideo)
        }
        SessionData.setHistory(this, videos)
    }

    private fun addVideoShare() {
        if (currentVideo != null) {
            currentVideo?.numShares = (currentVideo?.numShares)!! + 1
            // The shares text is updated directly, even when the stats row is hidden.
            val sharesTextView = findViewById<TextView>(R.id.playerVideoSharesTextView)
            sharesTextView.text = getString(R.string.mainVideoShares, currentVideo?.numShares)
            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoShare(currentVideo!!._id, object : Callback<Response> {
                override fun success(authenticateResponse: Response, response: Response) {
                    // Nothing to do
                }

                override fun failure(error: RetrofitError) {
                    // Nothing to do
                }
            })
        }
    }

    private fun addVideoLike() {
        if (currentVideo != null) {
            currentVideo?.numLikes = (currentVideo?.numLikes)!! + 1
            val likesTextView = findViewById<TextView>(R.id.playerVideoLikesTextView)
            likesTextView.text = getString(R.string.mainVideoLikes, currentVideo!!.numLikes)
            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoLike(currentVideo!!._id, object : Callback<Response> {
                override fun success(authenticateResponse: Response, response: Response) {
                    // Nothing to do
                }

                override fun failure(error: RetrofitError) {
                    // Nothing to do
                }
            })
        }
    }

    /**
     * Favourites are matched by _id. The first match marks the video as a favourite and shows
     * ic_unlike; with no match the flag is reset and ic_like is shown.
     */
    private fun getLikeIcon() {
        val videos = SessionData.getFavourites(this)
        if (videos != null && videos.size > 0) {
            for (video in videos) {
                if (currentVideo?._id == video._id) {
                    isVideoFavourite = true
                    videoLike?.setIcon(R.drawable.ic_unlike)
                    return
                }
            }
        }
        isVideoFavourite = false
        videoLike?.setIcon(R.drawable.ic_like)
    }
}
