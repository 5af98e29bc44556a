/*
 * Binds a mixed list into rows from history_video_item_lay, and only RecoderModel entries get
 * content: the name as the title and a centre-cropped, rounded Glide thumbnail loaded from the
 * path. A row click passes the item at that row's position to the HOnItemClickListener registered
 * through setHOnItemClickListener, if one is set.
 */
package com.tormetra.app.ui.adapter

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
import com.tormetra.app.greendao.RecoderModel

class HistoryAdapter(list: List<Any>) : BaseAdapter<Any>(list) {
    /**
     * Stays null until setHOnItemClickListener is called; while null, row clicks do nothing.
     */
    var mListener: HOnItemClickListener? = null

    /**
     * Holders that are not MyHolder are left untouched, and the click handler is installed on
     * every bind.
     */
    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder){
            val data = items[position]
            // The click lambda reads items[position] when clicked, using the position captured at
            // bind time.
            holder.bindData(data,position)

            //数据的点击事件
            holder.itemView.setOnClickListener {
                //赋值有，回调有，回到展示数调用实现的代码
               mListener?.onItemClick(items[position])
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.history_video_item_lay, parent, false)
        return MyHolder(itemView)
    }


    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: Any, position: Int) {
            if (data is RecoderModel) {
                itemView.findViewById<TextView>(R.id.h_video_title ).text=data.name


                 // The corner radius is 8 pixels.
                 val roundedCorners = RoundedCorners(8)
                 val requestOptions = RequestOptions.bitmapTransform(roundedCorners).apply {
                     this.centerCrop()
                 }

                 // Glide ties the request to the row's context, so it follows that context's
                 // lifecycle.
                 Glide.with(itemView.context).load(data.path).apply(requestOptions) .into(itemView.  findViewById<ImageView>(R.id.h_video_img))


            }

        }

    }

    fun setHOnItemClickListener(listener: HOnItemClickListener) {
        this.mListener = listener
    }
    interface HOnItemClickListener {
        fun onItemClick(any: Any)
    }
}
