/*
 * Callback the image list adapter uses to report a tapped card.
 */
package eldefen.electronicmusic.populardjs.presentation.image.list

import eldefen.electronicmusic.populardjs.model.Image

interface ImageListClickListener {
    fun onImageClicked(image: Image)
}
