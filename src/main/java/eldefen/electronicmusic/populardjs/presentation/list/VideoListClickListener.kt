package eldefen.electronicmusic.populardjs.presentation.list

import eldefen.electronicmusic.populardjs.model.Video

interface VideoListClickListener {
    /**
     * Called when the video has been clicked.
     */
    fun onVideoClicked(video: Video)

    fun onAppClicked()
}
