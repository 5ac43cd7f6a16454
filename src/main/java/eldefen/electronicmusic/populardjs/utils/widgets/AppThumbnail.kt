package eldefen.electronicmusic.populardjs.utils.widgets

import android.content.Context
import android.util.AttributeSet

// An app icon: square at any width
class AppThumbnail(context: Context, attrs: AttributeSet?) : VideoThumbnail(context, attrs) {
    override val heightPerWidth = 1f
}
