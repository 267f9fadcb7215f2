/*
 * Sets the pixel insets of each timeline row through RecyclerView's item offsets.
 */
package jp.co.aldelio.Aldelio1.home.timeline

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for the one-column timeline list: every row is inset by scale times spacing on the left,
 * right and bottom, and the first row also on top.
 */
class TimelineItemDecoration(
    private val scale: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = scale * spacing
        outRect.right = scale * spacing
        outRect.bottom = scale * spacing
        // Only the first row gets a top inset, so two rows are separated by a single bottom gap. A
        // view with no position (-1) gets no top inset.
        if (position == 0) {
            outRect.top = scale * spacing
        }
    }
}
