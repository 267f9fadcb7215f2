/*
 * Adds pixel gaps between the rows of a vertical list by setting each row's item offsets.
 */
package jp.co.aldelio.Aldelio1.common.itemdecoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a vertical list: the first item gets a top gap and every item a bottom gap, so the
 * gaps are never doubled. Each gap is scale times spacing; scale 3 and spacing 16 give 48 px.
 */
class LinearItemDecoration(
    private val scale: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // getChildAdapterPosition gives -1 for a view that is being removed, so such a view gets
        // only the bottom gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = scale * spacing
        }
        outRect.bottom = scale * spacing
    }
}
