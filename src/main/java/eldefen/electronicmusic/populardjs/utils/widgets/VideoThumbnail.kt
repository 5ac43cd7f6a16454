/*
 * An image view whose height is its measured width times heightPerWidth, which subclasses such as
 * AppThumbnail override.
 */
package eldefen.electronicmusic.populardjs.utils.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

// An image that keeps a video thumbnail's 16:9 shape at any width
open class VideoThumbnail(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    protected open val heightPerWidth = 9f / 16f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Replaces super's height and ignores heightMeasureSpec: 320 px wide gives 320 × 9/16 =
        // 180 px, with fractions dropped.
        setMeasuredDimension(measuredWidth, (measuredWidth * heightPerWidth).toInt())
    }
}
