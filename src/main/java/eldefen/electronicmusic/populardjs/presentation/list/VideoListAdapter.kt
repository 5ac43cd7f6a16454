/*
 * Shows each Video in videoList as a card with its title, view, like and share counts, a thumbnail
 * and a like icon. onCreateViewHolder inflates layout_video, and onBindViewHolder picks the video
 * at the given position and hands it to MainVideoViewHolder.bind. bind fills the texts, loads the
 * thumbnail with Picasso, sets the like icon through updateLikeStatus by checking videoFavourites,
 * and sends clicks to videoListClickListener. updateFavourites swaps in a new favourites list, but
 * rows already bound keep their icon until they are bound again.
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

/**
 * Adapter for the main list of videos. Uses the [VideoListClickListener] to propagate
 * click callbacks.
 */
class VideoListAdapter(
    private val videoListClickListener: VideoListClickListener,
    private val videoList: ArrayList<Video>,
    private var videoFavourites: ArrayList<Video>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mainLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_video, parent, false)
        return MainVideoViewHolder(mainLayout)
    }

    /**
     * Bind the given [video] and [position] to the view behind the passed in [holder].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = videoList[position]

        // onCreateViewHolder only ever returns MainVideoViewHolder, so this check passes for every
        // holder made here.
        if (holder is MainVideoViewHolder) {
            holder.bind(video, position)
        }
    }

    override fun getItemCount() = videoList.size

    inner class MainVideoViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val videoTitle: TextView = itemView.findViewById(R.id.videoTitleTextView)
        val videoImage: ImageView = itemView.findViewById(R.id.videoThumbnailImage)
        private val videoLikes: TextView = itemView.findViewById(R.id.videoLikesTextView)
        private val videoViews: TextView = itemView.findViewById(R.id.videoViewsTextView)
        private val videoShares: TextView = itemView.findViewById(R.id.videoSharesTextView)
        val videoGradientImage: View = itemView.findViewById(R.id.videoGradientImage)
        private val videoLikeImageView: ImageView = itemView.findViewById(R.id.videoLikeImageView)
        private val videoLayout: View = itemView.findViewById(R.id.videoCardView)

        /**
         * Bind the given [video] and [position] to the given Layout.
         */
        fun bind(video: Video, position: Int) {
            val context = videoTitle.context
            videoTitle.text = video.title
            videoViews.text =
                context.getString(
                    R.string.mainVideoViews,
                    video.numViews
                )
            videoLikes.text =
                context.getString(
                    R.string.mainVideoLikes,
                    video.numLikes
                )
            videoShares.text =
                context.getString(
                    R.string.mainVideoShares,
                    video.numShares
                )

            // A recycled holder may still show the gradient from its last video, so it is hidden
            // here and shown again only after this thumbnail loads.
            videoGradientImage.visibility = View.INVISIBLE
            // Every "1.jpg" in the thumbnail URL becomes "0.jpg", so ".../1.jpg" loads
            // ".../0.jpg"; URLs without that text load unchanged.
            Picasso.get().load(video.thumbnail.replace("1.jpg", "0.jpg"))
                .into(videoImage, object : Callback {
                    override fun onSuccess() {
                        videoGradientImage.visibility = View.VISIBLE
                    }

                    // On a failed load the default thumbnail is shown and the gradient stays
                    // hidden.
                    override fun onError(e: Exception?) {
                        videoImage.setImageDrawable(
                            videoImage.context.resources.getDrawable(
                                R.drawable.ic_default_thumbnail
                            )
                        )
                    }
                })
            updateLikeStatus(video, videoLikeImageView)

            // The position is captured at bind time, and videoList is read again only when the
            // card is clicked.
            videoLayout.setSafeClickListener {
                videoListClickListener.onVideoClicked(videoList[position])
            }
        }
    }

    /**
     * When the bound video has been liked/unliked, change the like button to represent that.
     * Unlike button image should be shown for videos already liked by the user.
     */
    private fun updateLikeStatus(video: Video, image: ImageView) {
        // Videos are matched by _id. The first match shows the unlike icon and returns at once, so
        // duplicates in the list change nothing; an empty list or no match falls through to the
        // like icon.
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

    /**
     * Only the reference is replaced and the adapter is not notified, so callers must rebind rows
     * for the icons to change.
     */
    fun updateFavourites(context: Context) {
        videoFavourites = SessionData.getFavourites(context)
    }
}
