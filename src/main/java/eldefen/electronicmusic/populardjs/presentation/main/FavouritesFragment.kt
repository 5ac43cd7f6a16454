/*
 * Shows the user's saved favourite videos in a one-column vertical list, and shows an empty-state
 * text instead when there are none. onCreateView builds the RecyclerView and gives the adapter one
 * list instance, fragmentVideos, which is never replaced. onResume then refills that same list in
 * place from SessionData and notifies the adapter, so changes made elsewhere appear each time the
 * fragment comes back to the foreground. The hosting activity must be a MainActivity, because it
 * receives the item clicks.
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
import eldefen.electronicmusic.populardjs.presentation.list.FavouriteListAdapter
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListDecorator

class FavouritesFragment : Fragment() {
    /**
     * The adapter holds this list by reference. Updates must clear it and add into it rather than
     * assign a new list, or the adapter keeps showing the old contents.
     */
    private var fragmentVideos: ArrayList<Video>? = null
    private var fragmentAdapter: RecyclerView.Adapter<*>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_favourites, container, false)
        try {
            val favouritesRecyclerView =
                fragmentView.findViewById<RecyclerView>(R.id.favouritesRecyclerView)
            fragmentVideos = ArrayList()
            val clickListener: VideoListClickListener = activity as MainActivity
            fragmentAdapter = FavouriteListAdapter(clickListener, fragmentVideos!!)
            favouritesRecyclerView.setHasFixedSize(true)
            // A staggered grid with a single span acts as a plain vertical list.
            favouritesRecyclerView.layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            favouritesRecyclerView.addItemDecoration(VideoListDecorator(activity))
            favouritesRecyclerView.adapter = fragmentAdapter
            favouritesRecyclerView.visibility = View.VISIBLE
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
        val newFavourites = SessionData.getFavourites(activity)

        // Null and empty results are handled the same way: the list is cleared and the empty text
        // is shown.
        if (newFavourites != null && newFavourites.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
                fragmentVideos?.clear()
                fragmentVideos?.addAll(SessionData.getFavourites(activity))
                fragmentAdapter?.notifyDataSetChanged()
        } else {
                view!!.findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
                fragmentVideos?.clear()
                fragmentAdapter?.notifyDataSetChanged()
        }
    }
}
