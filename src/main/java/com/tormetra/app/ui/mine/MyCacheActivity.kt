/*
 * Lists cached video downloads and lets each row start, pause or play its download. The activity
 * fetches every RxDownload mission off the main thread. It pairs each mission with the title and
 * poster stored by DownLoadDaoUtil under the same URL, then hands the list to CacheAdapter on the
 * main thread. Each ViewHolder subscribes to its mission's status stream only while attached to
 * the window and disposes it on detach. The last status received decides both the button icon and
 * what a tap on it does.
 */
package com.tormetra.app.ui.mine

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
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
import com.tormetra.app.LDApplication
import com.tormetra.app.R
import com.tormetra.app.data.ErrorConsumer
import com.tormetra.app.greendao.DownLoadDaoUtil
import com.tormetra.app.ui.base.SimpleTitleActivity
import com.tormetra.app.ui.channel.CacheMission
import com.tormetra.app.utils.PlayerUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Normal
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.core.Waiting
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.helper.dispose
import zlc.season.rxdownload3.helper.loge

/**
 * Context.getDrawable(int), used in setActionStatus, needs API 21, which this annotation declares.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class MyCacheActivity : SimpleTitleActivity(), View.OnClickListener{
    override fun setLayout(value: Int) {
    }

    override fun getLayout(): Int {
        return R.layout.activity_my_cache
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Sets up the title bar, then loads missions asynchronously; the RecyclerView gets its layout
     * manager and adapter only when the result arrives, so the screen stays empty until then.
     */
    override fun initEventAndData() {
        mTvTitle?.text = getString(R.string.cache_title)
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title_right).text = "编辑"
        findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE

        RxDownload
            .getAllMission()
            .map { missions ->
                val arrayList = arrayListOf<CacheMission>()
                missions.forEach {
                    Log.i(TAG, "item.saveName is:" + it.saveName)
                    // The mission URL is the key into the local table: title and poster come from
                    // there, while the row's name text comes from saveName on the CacheMission. A
                    // mission with no row keeps empty ones.
                    val model = DownLoadDaoUtil.getDownModelByUrl(it.url)
                    val title = model?.title ?: ""
                    val img = model?.posterUrl ?: ""
                    arrayList.add(CacheMission(it,title,img,false))
                }
                arrayList
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.i(TAG,"it.size is:" + it.size)
                it.forEach{
                    Log.i(TAG,"mission.img is:" + it.img)
                }
                // The adapter is created once and reused; addData replaces its rows, so a repeated
                // emission does not duplicate them.
                if(adapter == null){
                    adapter = CacheAdapter()
                }
                val layoutManager = LinearLayoutManager(this);
                layoutManager.orientation = LinearLayoutManager.VERTICAL;
                findViewById<RecyclerView>(R.id.my_cache_recyclerview).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.my_cache_recyclerview).adapter = adapter
                adapter!!.addData(it)
            }, ErrorConsumer())
    }

    var adapter: CacheAdapter? = null

    override fun onClick(view: View?) {
        when(view){
            findViewById<TextView>(R.id.tv_title_right) ->{}
        }
    }

    /**
     * Holds one mission row; setData must run before onAttach or any tap, because the status
     * subscription and the action methods all dereference mission.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * item更新时，传递过来的状态（downloading、pause、done等）
         */
        private var currentStatus: Status? = null

        init {
            //item main button
            itemView.findViewById<ImageView>(R.id.cache_item_status_img).setOnClickListener {
                // A tap is dispatched on the last received status: Normal, Suspend and Failed
                // start, Downloading stops, and Succeed and Installed play the local file; any
                // other status, such as Waiting, matches no branch.
                when (currentStatus) {
                    is Normal -> start()
                    is Suspend -> start()
                    is Failed -> start()
                    is Downloading -> stop()
                    is Succeed -> install()
                    is ApkInstallExtension.Installed -> open()
                }

                // Redraws the icon from the status as it was before the tap; the new state arrives
                // later through the onAttach subscription, which redraws again.
                currentStatus?.let { setActionStatus(it) }
            }
        }

        // Action
        private fun start() {
            // Errors from start are printed instead of reaching the default error handler.
            RxDownload.start(mission!!.url)
                .subscribe({}, { println(it) })
        }

        private fun stop() {
            RxDownload.stop(mission!!.url).subscribe()
        }

        private fun install() {
            val fileName:String = mission!!.url.substring(mission!!.url.lastIndexOf("/")+1,mission!!.url.length)
            Log.i("","filename is:" + fileName)
            var videoFile: String? = null
            // The cache directory is concatenated directly, so it must already end with a
            // separator for the path to be valid.
            videoFile = LDApplication.instance.videoCacheDir + fileName
            Log.i("","videoFile is:" + videoFile)
            // Hands the local path and file name to PlayerUtil to play the downloaded video.
            PlayerUtil.getInstance().StartPlay(itemView.context,videoFile, fileName, 1)

        }

        /**
         * Installed status leads to the same local playback as Succeed.
         */
        private fun open() {
            install()
        }

        private var mission: CacheMission? = null
        /**
         * Stores the mission used by start, stop, install and onAttach, then loads the poster with
         * rounded corners and shows saveName as the row name.
         */
        fun setData(mission: CacheMission) {
            this.mission = mission
            val roundedCorners = RoundedCorners(8)
            val options: RequestOptions = RequestOptions
                .bitmapTransform(roundedCorners)
                 .centerCrop();
            Glide.with(itemView.context)
                .load(mission.img)
                .apply(options)
                .into(itemView.findViewById<ImageView>(R.id.cache_item_list_img))
            itemView.findViewById<TextView>(R.id.cache_item_list_name).text = mission.saveName

        }

        // Observer
        private var disposable: Disposable? = null

        /**
         * adapter的viewAttached时调用
         */
        fun onAttach() {
            // Each status emitted for this URL is recorded, then drives both the percentage text
            // and the button icon on the main thread.
            disposable = RxDownload.create(mission!!.url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The check reads the previous status before it is overwritten, so a failure
                    // is logged when the next status after Failed arrives.
                    if (currentStatus is Failed) loge("Failed", (currentStatus as Failed).throwable)

                    currentStatus = it

                    setProgress(it)

                    setActionStatus(it)
                }

        }

        fun onDetach() {
            // Ends the status subscription so rows that left the window stop updating.
            dispose(disposable)
        }

        /**
         * 设置根据status设置ui状态
         */
        private fun setProgress(status: Status) {
            // Shows the progress text computed by the status in the row's description.
            itemView.findViewById<TextView>(R.id.cache_item_list_desc).text = status.percent()
        }

        /**
         * 设置主按钮点击后的下载状态
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        private fun setActionStatus(status: Status) {
            Log.i("MyCacheActivity","setActionStatus status is:" + status)
            // Suspend and Succeed show the start icon; every other status, including Waiting and
            // any extension status such as Installed, shows the loading icon.
            val drawId = when (status) {
                is Normal -> R.mipmap.mine_cache_stop_big_loading
                is Suspend -> R.mipmap.mine_cache_start_big_icon
                is Waiting -> R.mipmap.mine_cache_stop_big_loading
                is Downloading -> R.mipmap.mine_cache_stop_big_loading
                is Failed -> R.mipmap.mine_cache_stop_big_loading
                is Succeed -> R.mipmap.mine_cache_start_big_icon
                else -> R.mipmap.mine_cache_stop_big_loading
            }
            // The icon is set as the view's background, not its image source.
            itemView.findViewById<ImageView>(R.id.cache_item_status_img).background = itemView.context.getDrawable(drawId)
        }

    }


    /**
     * Keeps its own list; data exposes that same backing list as a read-only List view.
     */
    class CacheAdapter : RecyclerView.Adapter<ViewHolder>() {

        private val items = arrayListOf<CacheMission>()
        val data: List<CacheMission>
            get() = items

        /**
         * Replaces all rows with the given list and redraws every item; an empty list clears the
         * view.
         */
        fun addData(data: List<CacheMission>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_cache_list_lay, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.setData(items[position])
        }

        /**
         * Pairing attach with detach keeps live status subscriptions only for rows on screen;
         * binding happens before attach, so mission is already set when onAttach reads it.
         */
        override fun onViewAttachedToWindow(holder: ViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.onAttach()
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.onDetach()
        }

    }
}
