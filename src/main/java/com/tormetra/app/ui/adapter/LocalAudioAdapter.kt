/*
 * Shows Music entries as rows from item_local_list_lay, filling in only each track's name; this
 * adapter attaches no click handling.
 */
package com.tormetra.app.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormetra.app.R
import com.tormetra.app.entity.Music

class LocalAudioAdapter(t: List<Music>) : BaseAdapter<Music>(t) {
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_local_list_lay, parent, false)

        return MyViewHolder(itemView)
    }

    /**
     * Holders of any other type are skipped.
     */
    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {

            val data = items[position]
            holder.bindData(data, position)
        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: Music, position: Int) {
            // The name is the only field written, so every other view in the row keeps its layout
            // defaults.
            itemView.findViewById<TextView>(R.id.local_item_list_name).text = data.name



        }
    }


}
