/*
 * Adds pixel gaps between the items of a horizontal list by setting each item's offsets.
 */
package jp.co.aldelio.Aldelio1.common.itemdecoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a horizontal list: the first item gets a left gap and every item a right gap, so the
 * gaps are never doubled. Each gap is scale times spacing; scale 3 and spacing 16 give 48 px.
 */
class LinearLandItemDecoration(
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
        // only the right gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = scale * spacing
        }
        outRect.right = scale * spacing
    }
}
