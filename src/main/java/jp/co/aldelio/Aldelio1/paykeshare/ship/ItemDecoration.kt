/*
 * Gives every row of a vertical list equal left and right insets and no top or bottom gap.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Side margins for the rows of a vertical list: padding times scale on the left and right of
 * every row.
 */
class ItemDecoration(val scale: Int, val padding: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // For example, padding 16 and scale 3 give 48 px on each side.
        outRect.left = padding.times(scale)
        outRect.right = padding.times(scale)
    }
}
