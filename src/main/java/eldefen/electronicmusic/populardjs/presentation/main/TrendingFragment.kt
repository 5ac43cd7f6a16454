package eldefen.electronicmusic.populardjs.presentation.main

import androidx.recyclerview.widget.RecyclerView

import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.list.VideoListClickListener
import eldefen.electronicmusic.populardjs.presentation.list.VideoListCrossAdapter

// The bottom navigation's Trending destination: the trending videos, after the promoted app when cross-promotion is on
class TrendingFragment : RecentFragment() {

    override fun storedVideos(): List<Video>? = SessionData.getTrendingVideos(activity)

    override fun createAdapter(
        clickListener: VideoListClickListener,
        videos: ArrayList<Video>,
        favourites: ArrayList<Video>
    ): RecyclerView.Adapter<*> {
        if (SessionData.getConfiguration(activity).isCrossPromoEnabled != true) {
            return super.createAdapter(clickListener, videos, favourites)
        }
        // VideoListCrossAdapter shows the promoted app in row 0: that row's entry holds no video
        videos.add(0, Video())
        return VideoListCrossAdapter(clickListener, videos, favourites)
    }
}
