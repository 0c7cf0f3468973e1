package com.bribeno.android.base

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over one list of items. Subclasses only create and bind their rows; the
 * list is changed in place, so a reference taken from getItems() keeps seeing the current items.
 */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Exposed as a plain field for Java callers. getItems() returns this same list, so changes
     * made through either skip the notify calls below.
     */
    @JvmField
    val items: ArrayList<T> = ArrayList()

    abstract fun createItemViewHolder(parent: ViewGroup): VH

    abstract fun bindItemViewHolder(holder: VH, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createItemViewHolder(parent)

    override fun onBindViewHolder(holder: VH, position: Int) = bindItemViewHolder(holder, position)

    override fun getItemCount(): Int = items.size

    fun getItems(): MutableList<T> = items

    /**
     * Gives null instead of throwing for a position out of range, such as -1.
     */
    fun getItemAt(position: Int): T? = items.getOrNull(position)

    /** Appends the list, or with replace = true makes it the whole content. */
    fun addAll(list: List<T>, replace: Boolean = false) {
        if (replace) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun updateItemAt(position: Int, item: T) {
        // Throws for a position outside 0 until itemCount.
        items[position] = item
        notifyItemChanged(position)
    }

    fun removeItem(position: Int) {
        // Throws for a bad position, like updateItemAt.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clearAllItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
