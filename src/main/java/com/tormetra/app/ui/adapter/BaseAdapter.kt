/*
 * RecyclerView adapter over a list of items; subclasses create and bind their holders through
 * getCreateViewHolder and getBindViewHolder. The list is copied, so clearAndAddDatas can replace
 * it.
 */
package com.tormetra.app.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseAdapter<T>(list: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val items: MutableList<T> = ArrayList(list)

    abstract fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return getCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int = items.size

    fun clearAndAddDatas(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
