/*
 * Gives each item of a RecyclerView the same margin on all four sides.
 */
package eldefen.electronicmusic.populardjs.presentation.list

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import eldefen.electronicmusic.populardjs.R

// Spacing around the items of every list of the app
class VideoListDecorator(context: Context?) : RecyclerView.ItemDecoration() {
    private val spacing = context?.resources?.getDimensionPixelSize(R.dimen.videoListSpacing) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Half a spacing per side, so neighbours sit a full spacing apart: 16 px gives 8 px per
        // side and 16 px between items, while an odd 15 gives 7 and 14.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
    }
}
