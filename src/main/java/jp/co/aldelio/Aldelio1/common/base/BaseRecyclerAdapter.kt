/*
 * Keeps a RecyclerView in step with itemList. Each mutator changes the list first and then sends
 * the matching notify call, so the view never sees a count the list does not have. Subclasses
 * supply the row layout and bind the rows.
 */
package jp.co.aldelio.Aldelio1.common.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

import timber.log.Timber

/**
 * Adapter over itemList whose rows are inflated from getLayout; subclasses bind the rows.
 */
abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<ItemViewHolder>() {

    abstract val logTag: String

    abstract val getLayout: Int

    /**
     * Entries may be null, so binding code has to handle null items.
     */
    val itemList: MutableList<T?> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(getLayout, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    open fun add(item: T?) {
        itemList.add(item)
        // The notify call comes after the add, so the new index is size - 1.
        notifyItemInserted(itemList.size - 1)
    }

    open fun addAll(items: List<T?>) {
        val start = itemList.size
        itemList.addAll(items)
        // start is taken before addAll, so the inserted range begins at the old end. An empty list
        // notifies a range of zero.
        notifyItemRangeInserted(start, items.size)
    }

    open fun remove(position: Int) {
        itemList.removeAt(position)
        // position must lie in 0 until size, or removeAt throws before anything is notified.
        notifyItemRemoved(position)
    }

    open fun clear() {
        itemList.clear()
        // A full refresh, because no row keeps its position after a clear.
        notifyDataSetChanged()
    }

    fun showLog(message: Any?) {
        Timber.tag(logTag).d(message.toString())
    }

    fun showError(message: String) {
        Timber.tag(logTag).e(message)
    }
}
