package eldefen.electronicmusic.populardjs.presentation.main

import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Callback

import eldefen.electronicmusic.populardjs.R

// Shows the gradient once the thumbnail loads, falls back to the default thumbnail on failure.
class HomeFragmentUpdateVideoLayoutClosure(private val videoGradient: View, private val videoImage: ImageView): Callback {
    override fun onSuccess() {
        // The gradient stays as it was until an image has loaded.
        videoGradient.visibility = View.VISIBLE
    }

    override fun onError(e: Exception?) {
        // On failure the default thumbnail is shown and the gradient is left unchanged.
        videoImage.setImageDrawable(videoImage.context.resources.getDrawable(R.drawable.ic_default_thumbnail))
    }
}
