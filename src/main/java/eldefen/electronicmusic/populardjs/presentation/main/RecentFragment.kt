/*
 * Lists stored videos in one column and rebuilds the list every time the fragment resumes.
 * onCreateView only sets up the RecyclerView; onResume then reads the videos through storedVideos
 * and builds the adapter through createAdapter, two open hooks that a subclass overrides to show
 * another list, as TrendingFragment does.
 */
package eldefen.electronicmusic.populardjs.presentation.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.list.VideoListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator

// The bottom navigation's Recent destination: every stored video
open class RecentFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_favourites, container, false)
        val videosRecyclerView = fragmentView.findViewById<RecyclerView>(R.id.favouritesRecyclerView)
        videosRecyclerView.setHasFixedSize(true)
        // One span makes the staggered grid a plain vertical list.
        videosRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        videosRecyclerView.addItemDecoration(VideoListDecorator(activity))
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        updateFragmentVideos()
    }

    /**
     * Runs after onCreateView, so requireView succeeds; the host must be a MainActivity or the
     * cast below throws ClassCastException.
     */
    private fun updateFragmentVideos() {
        // Null becomes an empty list, copied into a mutable ArrayList because createAdapter may
        // edit it, as TrendingFragment inserts a row at index 0.
        val videos = ArrayList(storedVideos() ?: emptyList())
        val emptyTextView = requireView().findViewById<TextView>(R.id.emptyTextView)
        emptyTextView.text = getString(R.string.mainVideosEmpty)
        // Emptiness is checked before createAdapter runs, so a row a subclass adds there does not
        // hide the message.
        emptyTextView.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter each time, so the like icons follow the favourites changed in the player
        requireView().findViewById<RecyclerView>(R.id.favouritesRecyclerView).adapter =
            createAdapter(activity as MainActivity, videos, SessionData.getFavourites(activity))
    }

    protected open fun storedVideos(): List<Video>? = SessionData.getVideos(activity)

    protected open fun createAdapter(
        clickListener: VideoListClickListener,
        videos: ArrayList<Video>,
        favourites: ArrayList<Video>
    ): RecyclerView.Adapter<*> = VideoListAdapter(clickListener, videos, favourites)
}
