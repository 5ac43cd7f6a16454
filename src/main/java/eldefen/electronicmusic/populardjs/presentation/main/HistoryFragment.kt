/*
 * Lists the videos in the viewing history, reusing the favourites screen's layout and view ids but
 * with a history-specific empty message. The adapter gets the shared fragmentVideos list plus the
 * favourites read at creation time. On each onResume the list is refilled in place from
 * SessionData and the adapter's favourites are refreshed. Only then is the adapter notified, so
 * one redraw uses both the new history and the current favourites. The hosting activity must be a
 * MainActivity to receive clicks.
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
import eldefen.electronicmusic.populardjs.presentation.list.HistoryAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator

class HistoryFragment : Fragment() {
    private var fragmentVideos: ArrayList<Video>? = null

    /**
     * Typed as HistoryAdapter rather than a generic adapter so that updateFavourites can be called
     * on it.
     */
    private var fragmentAdapter: HistoryAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_favourites, container, false)
        try {
            val historyRecyclerView =fragmentView.findViewById<RecyclerView>(R.id.favouritesRecyclerView)
            fragmentVideos = ArrayList()
            val clickListener: VideoListClickListener = activity as MainActivity
            // The favourites passed here are read once, at creation. updateFragmentVideos
            // refreshes them through updateFavourites on every resume.
            fragmentAdapter = HistoryAdapter(clickListener, fragmentVideos!!, SessionData.getFavourites(activity))
            historyRecyclerView .setHasFixedSize(true)
            historyRecyclerView .layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            historyRecyclerView .addItemDecoration(VideoListDecorator(activity))
            historyRecyclerView .adapter = fragmentAdapter
            historyRecyclerView .visibility = View.VISIBLE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        updateFragmentVideos()
    }

    private fun updateFragmentVideos() {
        if(SessionData.getHistory(activity) != null && SessionData.getHistory(
                activity
            ).isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
            val newHistory = SessionData.getHistory(activity)
            fragmentVideos?.clear()
            fragmentVideos?.addAll(newHistory)
        } else {
            view!!.findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
            // The layout belongs to the favourites screen, so its empty text is replaced with the
            // history message here.
            view!!.findViewById<TextView>(R.id.emptyTextView).text = getString(R.string.mainHistoryEmpty)
            fragmentVideos?.clear()
        }
        // The favourites refresh runs for both the filled and the empty case, before the single
        // notifyDataSetChanged below.
        if(fragmentAdapter != null) {
            fragmentAdapter!!.updateFavourites(context!!)
        }
        fragmentAdapter?.notifyDataSetChanged()
    }
}
