/*
 * Wraps a row view for a RecyclerView with no binding logic.
 */
package jp.co.aldelio.Aldelio1.home.timeline

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
