/*
 * Binds a mixed list of Music, VideoModel and FileItem rows into one shared row layout and passes
 * taps on a row to a listener. getBindViewHolder has MyViewHolder fill the row by item type, then
 * installs the click handler that hands the raw item to mListener. bindData also installs a
 * handler that opens a folder screen for directory FileItems, and the handler set afterwards in
 * getBindViewHolder takes its place. Taps are only reported once a listener has been given through
 * setNewItemClickListener.
 */
package com.tormetra.app.ui.adapter

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.dttv.dttvlib.utils.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tormetra.app.FolderActivity
import com.tormetra.app.R
import com.tormetra.app.entity.FileItem
import com.tormetra.app.entity.Music
import com.tormetra.app.entity.VideoModel
import com.tormetra.app.greendao.RecoderModel
import com.tormetra.app.utils.ActivityUtils

import java.io.File

class LocalListAdapter(t:List<Any>) : BaseAdapter<Any>(t) {
    /**
     * Receives the tapped item unchanged; while it is null, the handler installed in
     * getBindViewHolder ignores taps.
     */
    var mListener: OnNewItemClickListener? = null

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_local_list_lay, parent, false)
        return MyViewHolder(view)
    }

    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only MyViewHolder rows are bound; a holder of any other class is left untouched.
        if (holder is MyViewHolder){
            holder.bindData(items[position],position)
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View) {
                    if (mListener != null) {
                        mListener!!.onItemClick(items[position])
                    }
                }
            })
        }
    }

    fun setNewItemClickListener(listener: OnNewItemClickListener) {
        mListener = listener
    }

    /**
     * Implementers receive Any and must check the item's type themselves, as bindData does.
     */
    interface OnNewItemClickListener {
        fun onItemClick(item: Any)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val TAG = javaClass.simpleName

        /**
         * Fills the row from the item's own fields by type; an item of any other type, such as
         * RecoderModel, leaves the views as this recycled holder last had them.
         */
        fun bindData(data: Any, position: Int) {
            when (data) {
                is Music -> {
                    itemView.findViewById<ImageView>(R.id.local_item_list_img)
                        .setImageResource(R.mipmap.local_audio_list_default)
                    Log.i(TAG, "model.name is:" + data.name)
                    itemView.findViewById<TextView>(R.id.local_item_list_name).text = data.name
                    // Duration and size are joined with a slash, so totalDuration 180 and
                    // totalSize 4096 show as "180/4096", in whatever units the model stores.
                    itemView.findViewById<TextView>(R.id.local_item_list_desc).text = data.totalDuration.toString()+"/"+data.totalSize.toString()
                }
                is VideoModel -> {
                    itemView.findViewById<TextView>(R.id.local_item_list_name).text = data.title
                    itemView.findViewById<TextView>(R.id.local_item_list_desc).text = data.totalDuration.toString()+"/"+ data.totalSize.toString()
                    // Video rows load their picture from imgPath through Glide, cropped to the
                    // center with corners rounded by 8 pixels, while the other types use a fixed
                    // drawable resource.
                    val roundedCorners = RoundedCorners(8)
                    val requestOptions = RequestOptions.bitmapTransform(roundedCorners);
                    requestOptions.centerCrop()
                    Glide.with(itemView.context).load(data.imgPath).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.local_item_list_img))
                }
                is FileItem -> {
                    itemView.findViewById<TextView>(R.id.local_item_list_name).text = data.fileName
                    itemView.findViewById<ImageView>(R.id.local_item_list_img).setImageResource(data.filePic)
                }
            }

            // getBindViewHolder sets its own listener right after bindData, replacing this one, so
            // a tap there reaches mListener.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    if (it != null) {
                        when (data) {
                            is Music -> {
                            }
                            is VideoModel -> {
                            }
                            is RecoderModel -> {
                            }
                            is FileItem -> {
                                // Only a FileItem whose path is an existing directory opens
                                // FolderActivity, with the path under key_to_current_path; plain
                                // files, missing paths and the other types do nothing.
                                val file = File(data.filePath)
                                if (file.isDirectory) {
                                    val localBundle = Bundle()
                                    localBundle.putString("key_to_current_path", data.filePath)
                                    ActivityUtils.startIntent(it.context,localBundle,FolderActivity::class.java,false);

                                }
                            }

                        }
                    }
                }
            })
        }
    }

}
