/*
 * Binds a mixed list into grid cells from item_local_grid_lay and picks each cell's content by
 * runtime type. Music gets a fixed default icon, its name and "duration/size". VideoModel gets its
 * title, "duration/size" and a rounded Glide thumbnail with a placeholder. FileItem gets its own
 * icon resource and its name. Two click handlers target the same itemView: bindData installs one
 * that opens FolderActivity for directories, and getBindViewHolder, run after it, replaces that
 * handler whenever a listener is registered. So folder navigation only happens when no
 * OnNewItemClickListener is set.
 */
package com.tormetra.app.ui.adapter

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tormetra.app.FolderActivity
import com.tormetra.app.R
import com.tormetra.app.entity.FileItem
import com.tormetra.app.entity.Music
import com.tormetra.app.entity.VideoModel
import com.tormetra.app.utils.ActivityUtils
import java.io.File

class LocalGridAdapter(t: List<Any>) : BaseAdapter<Any>(t) {
    var mListener: OnNewItemClickListener? = null


    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_local_grid_lay, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * bindData runs first, so the handler set below overrides the folder-opening one from
     * bindData.
     */
    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val data = items[position]
            holder.bindData(data, position)

            //数据的点击事件
            if (mListener != null) holder.itemView.setOnClickListener {
                //赋值有，回调有，回到展示数调用实现的代码
                if (mListener != null) {
                    // The listener is read at click time, so a later setNewItemClickListener
                    // affects rows that are already bound, but only if a listener existed when the
                    // row was bound.
                    mListener!!.onItemClick(items[position])

                }

            }
        }
    }

    /**
     * As a nested class it cannot reach mListener, so its own handler does the navigation itself.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: Any, position: Int) {
            if (data is Music) {
                // Clearing any pending Glide load on a recycled cell stops an earlier video
                // thumbnail from finishing and overwriting the static icon.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.local_item_grid_img))
                itemView.findViewById<ImageView>(R.id.local_item_grid_img)
                    .setImageResource(R.mipmap.local_audio_grid_default)
                itemView.findViewById<TextView>(R.id.local_item_grid_name).text = data.name
                // The description is the two values joined by a slash, for example 3:20 and 4MB
                // give "3:20/4MB".
                itemView.findViewById<TextView>(R.id.local_item_grid_desc).text =
                    "${data.totalDuration}/${data.totalSize}"

            } else if (data is VideoModel) {
                itemView.findViewById<TextView>(R.id.local_item_grid_name).text = data.title
                itemView.findViewById<TextView>(R.id.local_item_grid_desc).text =
                    "${data.totalDuration}/${data.totalSize}"


                val roundedCorners = RoundedCorners(8)
                val requestOptions = RequestOptions.bitmapTransform(roundedCorners).apply {
                    this.placeholder(R.mipmap.local_load_default).centerCrop()
                }

                Glide.with(itemView.context).load(data.imgPath).apply(requestOptions)
                    .into(itemView.findViewById<ImageView>(R.id.local_item_grid_img))



            } else if (data is FileItem) {
                // This clear is needed for the same reason as in the Music branch.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.local_item_grid_img))
                itemView.findViewById<ImageView>(R.id.local_item_grid_img).setImageResource(data.filePic)
                itemView.findViewById<TextView>(R.id.local_item_grid_name).text = data.fileName

            }


            itemView.setOnClickListener {
                Log.i("LocalGridAdapter","1 enter setOnClickListener")
                if (it != null) {
                    // Music and video cells get no action from this handler.
                    if (data is Music ||data is VideoModel) {

                    } else if (data is FileItem) {
                        Log.i("LocalGridAdapter","enter setOnClickListener")
                        val file = File(data.filePath)
                        // isDirectory is false for a path that does not exist, so such items are
                        // ignored.
                        if (file.isDirectory) {
                            val mBundle = Bundle()
                            // The path is passed to FolderActivity under this key.
                            mBundle.putString("key_to_current_path", data.filePath)
                            ActivityUtils.startIntent(itemView.context, mBundle, FolderActivity::class.java, false)
                        }

                    }
                }
            }


        }
    }

    interface OnNewItemClickListener {
        fun onItemClick(item: Any)
    }

    fun setNewItemClickListener(listener: OnNewItemClickListener) {
        this.mListener = listener
    }
}
