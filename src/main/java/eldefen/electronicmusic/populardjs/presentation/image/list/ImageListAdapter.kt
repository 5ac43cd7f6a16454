/*
 * Shows Image items as cards with a title and a Picasso-loaded thumbnail, passing card taps to an
 * ImageListClickListener. onCreateViewHolder inflates layout_image into a MainVideoViewHolder,
 * onBindViewHolder takes the item at the position and calls bind, and getItemCount reads the same
 * list's size.
 */
package eldefen.electronicmusic.populardjs.presentation.image.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener
import eldefen.electronicmusic.populardjs.utils.widgets.VideoThumbnail

class ImageListAdapter(
        val imageListClickListener: ImageListClickListener,
        private val imageList: ArrayList<Image>
) :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored: every row uses the one layout and holder type.
        return MainVideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.layout_image,
                    parent,
                    false
                )
        )
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // position indexes imageList directly, so a position at or past its size throws.
        val image = imageList[position]
        // Always true, as onCreateViewHolder creates only MainVideoViewHolder instances.
        if(holder is MainVideoViewHolder){
            holder.bind(image, position)
        }
    }


    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Declared inner so bind can reach the adapter's imageListClickListener.
     */
    inner class MainVideoViewHolder : RecyclerView.ViewHolder {
        private val imageTitle: TextView
        val imageThumbnail: ImageView
        private val imageLayout : View

        constructor(itemView: View) : super(itemView) {
            imageTitle = itemView.findViewById(R.id.imageTitleTextView)
            // Looked up as VideoThumbnail but kept through its ImageView type.
            imageThumbnail = itemView.findViewById<VideoThumbnail>(R.id.imageThumbnailImage)
            imageLayout = itemView.findViewById<CardView>(R.id.imageCardView)
        }

        fun bind(image: Image, position: Int) {
            val context = imageTitle.context
            imageTitle.text = image.title

            // falls back to the default thumbnail when loading fails
            Picasso.get().load(image.image)
                .into(imageThumbnail, object : Callback {
                    override fun onSuccess() {
                    }

                    // Runs when Picasso cannot load image.image; context was taken from the title
                    // view at the start of bind.
                    override fun onError(e: Exception) {
                        imageThumbnail.setImageDrawable(
                            context.resources.getDrawable(
                                R.drawable.ic_default_thumbnail
                            )
                        )
                    }
                })

            // Set again on each bind, replacing the old handler, so a recycled card reports the
            // image it now shows.
            imageLayout.setSafeClickListener {
                imageListClickListener.onImageClicked(image)
            }

        }

    }
}
