/*
 * Shows watch-history rows in the same layout as the favourites list, and also marks whether each
 * video is a favourite. Rows are bound from videoList by position. The like icon is chosen by
 * comparing the video's _id against videoFavourites. That list comes from the constructor and is
 * replaced only through updateFavourites, which reads SessionData.getFavourites; rows show the new
 * state once they are bound again.
 */
package eldefen.electronicmusic.populardjs.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener

import java.util.ArrayList

class HistoryAdapter(val videoListClickListener: VideoListClickListener,
                     val videoList: ArrayList<Video>,
                     private var videoFavourites: ArrayList<Video>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MainVideoViewHolder(inflater.inflate(R.layout.layout_favourite, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video: Video = videoList[position]
        when(holder){
            is MainVideoViewHolder -> { holder.bind(video, position) }
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    inner class MainVideoViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val videoTitle: TextView = itemView.findViewById(R.id.videoTitleTextView)
        val videoImage: ImageView = itemView.findViewById(R.id.videoThumbnailImage)
        val videoGradientImage: View = itemView.findViewById(R.id.videoGradientImage)
        private val videoLikeImageView: ImageView = itemView.findViewById(R.id.videoLikeImageView)
        private val videoLayout: View = itemView.findViewById(R.id.videoCardView)

        fun bind(video: Video, position: Int){
            videoTitle.text = video.title
            videoGradientImage.visibility = View.INVISIBLE
            // This is the same thumbnail rewrite as in the favourites list: each "1.jpg" in the
            // URL becomes "0.jpg".
            val newThumbnail = video.thumbnail.replace("1.jpg", "0.jpg")
            Picasso.get().load(newThumbnail).into(videoImage, object : Callback {
                override fun onSuccess() {
                    videoGradientImage.visibility = View.VISIBLE
                }

                override fun onError(e: Exception) {
                    videoImage.setImageDrawable(videoImage.context.resources.getDrawable(R.drawable.ic_default_thumbnail))
                }
            })
            // Runs on every bind, so a recycled row's icon is reset to this video's state rather
            // than keeping the previous one.
            updateLikeStatus(video, videoLikeImageView)
            videoLayout.setSafeClickListener {
                videoListClickListener.onVideoClicked(videoList[position])
            }
        }
    }

    fun updateFavourites(context: Context){
        // Only swaps the list; no rows are redrawn here.
        videoFavourites = SessionData.getFavourites(context)
    }

    /**
     * A linear scan: the first favourite with the same _id sets ic_unlike and returns. No match,
     * or an empty list, falls through to ic_like. For example, with favourites A and B, video B
     * gets ic_unlike and video C gets ic_like.
     */
    private fun updateLikeStatus(video: Video, image: ImageView){
        if (videoFavourites.isNotEmpty()) {
            videoFavourites.forEach {
                if (it._id == video._id) {
                    image.setImageResource(R.drawable.ic_unlike)
                    return
                }
            }
        }
        image.setImageResource(R.drawable.ic_like)
    }
}
