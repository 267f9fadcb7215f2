/*
 * Sets spacing around each item of a two-column grid whose first position fills a whole row. Outer
 * edges get scale * spacing and inner edges half of it, so two neighbours together make one full
 * gap.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ColumnChildItemDecoration(
    private val scale: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        private val TAG = ColumnChildItemDecoration::class.java.simpleName
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        outRect.bottom = scale * spacing
        // Position 0, and NO_POSITION (-1) for a view being removed, both take the full-width
        // margins.
        if (position < 1) {
            outRect.top = scale * spacing
            outRect.left = scale * spacing
            outRect.right = scale * spacing
        } else {
            // With scale 2 and spacing 8, an odd position gets left 16 and right 8, and an even
            // one the reverse.
            if (position % 2 == 1) {
                outRect.left = scale * spacing
                outRect.right = scale * spacing / 2
            } else {
                outRect.right = scale * spacing
                outRect.left = scale * spacing / 2
            }
        }
    }
}
