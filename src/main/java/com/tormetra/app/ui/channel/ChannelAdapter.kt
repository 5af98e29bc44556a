/*
 * Grid adapter for a channel list: each cell inflates channel_grid_lay, and MyViewHolder fills it
 * from a ChannelVideo. Taps on a cell go to the single OnNewItemClickListener registered through
 * setNewItemClickListener, which receives the raw list item.
 */
package com.tormetra.app.ui.channel

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tormetra.app.R
import com.tormetra.app.entity.ChannelVideo
import com.tormetra.app.ui.adapter.BaseAdapter

class ChannelAdapter (t:List<Any>): BaseAdapter<Any>(t) {
    
    /**
     * Null until setNewItemClickListener is called; taps before then are ignored.
     */
    var mListener: OnNewItemClickListener?=null

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.channel_grid_lay, parent,false)
        return MyViewHolder(view)
    }
    

    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MyViewHolder){
            holder.bindData(items[position],position)
            // The listener is reattached on every bind and captures the position given to this
            // bind, so it reports the item found at that index when the tap happens.
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    if(null!=mListener){mListener!!.onItemClick(items[position])}
                }

            })
        }
    }
    
    class MyViewHolder : RecyclerView.ViewHolder {
        

        constructor(itemView: View) : super(itemView) {

        }
        fun bindData(data:Any,position: Int){
            
            // Only ChannelVideo items fill the name and poster; items of other types leave the
            // cell's views as inflated or as last bound.
            if (data is ChannelVideo){
                itemView.findViewById<TextView>(R.id.tv_name).text=data.name
                // Glide's RoundedCorners radius is in pixels; the placeholder shows until the icon
                // loads.
                val opt=RequestOptions.bitmapTransform( RoundedCorners(8))
                opt.placeholder(R.mipmap.local_load_default).centerCrop()
                Glide.with(itemView.context)
                    .load(data.icon)
                    .apply(opt)
                    .into(itemView.findViewById<ImageView>(R.id.iv_poster))
            }

        }
        
    }


    fun setNewItemClickListener(listener:OnNewItemClickListener){
        mListener=listener
    }

    /**
     * Receives the item as Any, so callers must check its type themselves.
     */
    interface OnNewItemClickListener{
        fun onItemClick(item:Any)
    }
    

}
