/*
 * Feeds a RecyclerView with a mixed list in which position 0 always shows a promoted-app card and
 * every later position shows a video card, both counted from videoList, so the entry at index 0 is
 * never shown as a video. onCreateViewHolder picks the layout from getItemViewType, and
 * onBindViewHolder hands each holder to its own bind. onViewAttachedToWindow stretches the app
 * card across every column of a staggered grid. The favourites list is adapter state:
 * updateFavourites replaces it from SessionData, and each video bind reads it to choose the like
 * icon, while clicks go back through VideoListClickListener.
 */
package eldefen.electronicmusic.populardjs.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener
import eldefen.electronicmusic.populardjs.utils.widgets.AppThumbnail
import eldefen.electronicmusic.populardjs.utils.widgets.VideoThumbnail

/**
 * videoList sets the item count, header slot included; videoFavourites is only compared by _id and
 * is swapped out by updateFavourites.
 */
class VideoListCrossAdapter(
    internal val videoListClickListener: VideoListClickListener,
    internal val videoList: ArrayList<Video>,
    private var videoFavourites: ArrayList<Video>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TYPE_ITEM: Int = 1
    val TYPE_HEADER: Int = 0

    /**
     * The type depends only on the position, not on the data, so a list of three videos shows one
     * app card followed by the videos at indexes 1 and 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    /**
     * The count is the list size, not size plus one, so an empty list shows nothing at all, not
     * even the app card.
     */
    override fun getItemCount(): Int {
        return videoList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_ITEM) {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(R.layout.layout_video, parent, false)
            viewHolder = MainVideoViewHolder(view)
        } else {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(R.layout.layout_app, parent, false)
            viewHolder = AppViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The lookup runs before the holder check, so position 0 also reads a video that the app
        // holder then ignores.
        val video: Video = videoList.get(position)

        if (holder is MainVideoViewHolder) {
            holder.bind(video, position)
        } else if (holder is AppViewHolder) {
            holder.bind()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AppViewHolder) {
            val layoutParams: ViewGroup.LayoutParams? =
                holder.appLayout.layoutParams
            // Spanning applies only under StaggeredGridLayoutManager; other layout managers leave
            // the params untouched.
            if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                // Only the card at layout position 0 is made full span, so the header spans all
                // columns while videos keep one column each.
                if (holder.layoutPosition == 0) {
                    layoutParams.isFullSpan = true
                }
            }
        }
    }

    //This helper function updates the list of favourites stored
    fun updateFavourites(context: Context) {
        // Only the stored list changes; rows already bound keep their icon until they are bound
        // again.
        videoFavourites = SessionData.getFavourites(context)
    }

    // This helper function determines the correct image to load into the like image view
    private fun updateLikeStatus(video: Video, image: ImageView) {
        // The scan is linear by _id: the first match means the video is already a favourite, so it
        // shows the unlike icon and returns early. With no match the like icon is set.
        if(!videoFavourites.isEmpty()){
            for (favourite in videoFavourites) {
                if (favourite._id == video._id) {
                    image.setImageResource(R.drawable.ic_unlike)
                    return
                }
            }
        }
        image.setImageResource(R.drawable.ic_like)
    }

    inner class MainVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val videoTitle: TextView = itemView.findViewById(R.id.videoTitleTextView)
        internal val videoImage: ImageView = itemView.findViewById<VideoThumbnail>(R.id.videoThumbnailImage)
        private val videoLikes: TextView = itemView.findViewById(R.id.videoLikesTextView)
        private val videoViews: TextView = itemView.findViewById(R.id.videoViewsTextView)
        private val videoShares: TextView = itemView.findViewById(R.id.videoSharesTextView)
        internal val videoGradientImage: View = itemView.findViewById(R.id.videoGradientImage)
        private val videoLikeImageView: ImageView = itemView.findViewById(R.id.videoLikeImageView)
        private val videoLayout: View = itemView.findViewById<CardView>(R.id.videoCardView)


        fun bind(video: Video, position: Int) {
            val context = videoTitle.context

            //Set the title text
            videoTitle.text = video.title

            //Set the likes, views, & shares text
            videoViews.text = context.getString(R.string.mainVideoViews, video.numViews)
            videoLikes.text = context.getString(R.string.mainVideoLikes, video.numLikes)
            videoShares.text = context.getString(R.string.mainVideoShares, video.numShares)

            //Hide the gradient initially & load the image into the imageView and display it if it loads successfully
            videoGradientImage.visibility = (View.INVISIBLE)

            //Replace the image string name so that we load the 0.jpg thumbnail rather than 1.jpg
            val imgThumbnail = video.thumbnail.replace("1.jpg", "0.jpg")

            // The gradient appears only after a successful load; on error it stays invisible and
            // the default thumbnail is set instead.
            Picasso.get().load(imgThumbnail).into(videoImage, object : Callback {
                override fun onSuccess() {
                    videoGradientImage.visibility = (View.VISIBLE)
                }

                override fun onError(e: Exception) {
                    videoImage.setImageDrawable(context.resources.getDrawable(R.drawable.ic_default_thumbnail))
                }
            })

            //Set the image depending on the status of the like
            updateLikeStatus(video, videoLikeImageView)

            // The lambda captures the bind-time position and reads videoList at click time, so it
            // returns whatever video is at that index when tapped.
            videoLayout.setSafeClickListener {
                videoListClickListener.onVideoClicked(videoList.get(position))
            }
        }
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val appTitle: TextView = itemView.findViewById(R.id.mainAppTextView)
        internal val appImage: ImageView = itemView.findViewById<AppThumbnail>(R.id.mainAppThumbnailImageView)
        val appLayout: View = itemView.findViewById<CardView>(R.id.mainAppCardView)


        fun bind() {
            val context = appTitle.context

            //Set the title text
            appTitle.text = SessionData.getConfiguration(context).promotedAppName

            // The name and thumbnail both come from the stored configuration, read once per call,
            // each time the header is bound.
            Picasso.get().load(SessionData.getConfiguration(context).promotedAppThumb)
                .into(appImage, object : Callback {
                    // Nothing is needed on success because Picasso has already put the image into
                    // appImage.
                    override fun onSuccess() {}

                    override fun onError(e: Exception) {
                        appImage.setImageDrawable(context.resources.getDrawable(R.drawable.ic_default_thumbnail))
                    }
                })

            //Click listener
            appLayout.setSafeClickListener { videoListClickListener.onAppClicked() }
        }

    }
}
