/*
 * Detail screen for one channel video: it shows the title, description and poster passed as intent
 * extras, plays the stream URL, and caches the video through RxDownload. initEventAndData reads
 * the extras and calls create, which subscribes to the mission's status stream and starts the
 * download at once. Each emitted status is stored in currentStatus and drives the bt_cache label,
 * and a click on bt_cache acts on that stored status to resume, pause or play the cached file. The
 * status subscription is disposed in onDestroy.
 */
package com.tormetra.app.ui.channel

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import app.dttv.dttvlib.utils.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tormetra.app.LDApplication
import com.tormetra.app.R
import com.tormetra.app.greendao.CacheModel
import com.tormetra.app.greendao.DownLoadDaoUtil
import com.tormetra.app.ui.base.SimpleTitleActivity
import com.tormetra.app.utils.PlayerUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Normal
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.core.Waiting
import zlc.season.rxdownload3.helper.dispose

class ChannelInfoActivity : SimpleTitleActivity(), View.OnClickListener {


    /**
     * A plain Status matches none of the onClick branches, so bt_cache clicks do nothing until the
     * download emits its first status.
     */
    private var currentStatus = Status()
    private var disposable: Disposable? = null
    private var title:String?=null
    /**
     * Returns the "title" extra, or null before initEventAndData runs or when the extra is absent.
     */
    public fun getVideoTitle():String?{
        return title
    }

    fun setTitle(title:String?){
        this.title=title
    }

    /**
     * Used only for Downloading, so the button shows the progress text from status.percent()
     * instead of a fixed label.
     */
    private fun setProgress(status: Status) {
        findViewById<Button>(R.id.bt_cache).text = status.percent()
    }
    var poster: String?=null
    var url:String?=null
    var instanceState:Bundle?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceState=savedInstanceState
    }

    override fun getLayout(): Int {
        return R.layout.activity_channel_info
    }

    override fun initEventAndData() {

        
        findViewById<Button>(R.id.bt_cache).setOnClickListener(this)

        
    
        // The !! throws if the activity is started without extras; every extra read below may be
        // null.
        intent.extras!!.let {
            title=it.getString("title")
            url=it.getString("url")
            poster=it.getString("poster")

            mTvTitle?.setText(title)
            findViewById<TextView>(R.id.channel_info_desc).setText(it.getString("desc"))

            val opt= RequestOptions.bitmapTransform(RoundedCorners(8))
            opt.placeholder(R.mipmap.local_load_default).centerCrop()
            Glide.with(this)
                .load(poster)
                .apply(opt)
                .into(findViewById<ImageView>(R.id.channel_info_poster))

            findViewById<Button>(R.id.bt_exit).setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    // Plays the remote url directly, the same as the play button below, without
                    // waiting for the cache.
                    PlayerUtil.getInstance().StartPlay(this@ChannelInfoActivity,url,getVideoTitle(),1)
                }
            })
            findViewById<ImageButton>(R.id.channel_info_play).setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    PlayerUtil.getInstance().StartPlay(this@ChannelInfoActivity,url,getVideoTitle(),1)
                }
            })

            // Without a url no mission is created, currentStatus stays a plain Status and bt_cache
            // does nothing.
            if (!url.isNullOrEmpty()) {
                create(url!!)
            }

           
        }

    }


    override fun setLayout(value: Int) {

    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.bt_cache)) {
            Log.i(TAG, "enter onClick ")
            
            // Normal, Suspend and Failed all (re)start the download, Downloading pauses it,
            // Succeed plays the local file and Installed calls open; Waiting and Installing have
            // no branch, so clicks then are ignored.
            when (currentStatus) {
                is Normal -> start(url!!)
                is Suspend -> start(url!!)
                is Failed -> start(url!!)
                is Downloading -> stop(url!!)
                is Succeed -> install(url!!)
                is DownExtension.Installed -> open()
            }
        }
    }

    private fun create(url: String) {
        
        // The filename is everything after the last slash: "a/b/clip.mp4" gives "clip.mp4", and a
        // url with no slash gives the whole string, since lastIndexOf returns -1 and the substring
        // then starts at 0.
        val filename=url.substring(url.lastIndexOf("/")+1,url.length)
        Log.i(TAG, "filename is:$filename")

        // poster!! throws if the "poster" extra was missing; the CacheMission copies the inner
        // Mission and adds the filename as description and the poster URL.
        val mission = CacheMission(Mission(url,filename,LDApplication.instance.videoCacheDir,true),filename,poster!!,false)
        // Observing on the main thread lets setActionText update the button from each status.
        disposable = RxDownload.create(mission, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                
                currentStatus = it
                setActionText(it)
            }
            // Starting right after subscribing means opening the screen begins caching without a
            // click.
            start(url)
    }

    private fun install(url: String) {
        
        val filename=url.substring(url.lastIndexOf("/")+1,url.length)
        Log.i(TAG, "filename is:$filename")
        
        // The directory and filename are joined with no separator, so videoCacheDir must already
        // end with one for this path to be valid.
        val videoFile=LDApplication.instance.videoCacheDir+filename
        Log.i(TAG, "videoFile is:$videoFile")
        
        // The registered DownExtension plays the finished file, or marks the mission Failed if it is gone.
        RxDownload.extension(url, DownExtension::class.java).subscribe({}, { Log.i(TAG, "play failed: $it") })
    }

    private fun open() {
        Log.i(TAG, "enter open")
        
    }

    /**
     * Every call, including resumes from onClick, hands a new CacheModel with status 1 to
     * DownLoadDaoUtil.insertItemToDB before asking RxDownload to start the url.
     */
    private fun start(downloadUrl: String) {

        val filename=downloadUrl.substring(downloadUrl.lastIndexOf("/")+1,downloadUrl.length)
        Log.i(TAG, "filename is:$filename")
        
        val videoFile=LDApplication.instance.videoCacheDir+filename
        Log.i(TAG, "videoFile is:$videoFile")

        val model=CacheModel()
        // downUrl takes the activity's url field rather than the parameter; in the shown callers
        // both are the same value.
        model.downUrl=url
        model.posterUrl=poster
        model.title=filename
        model.path=videoFile
        model.status=1
        DownLoadDaoUtil.insertItemToDB(model)

        RxDownload.start(downloadUrl).subscribe()
    }

    /**
     * Pauses the mission; the subscription made in create then reports the new status and relabels
     * the button.
     */
    private fun stop(downUrl:String) {
        RxDownload.stop(downUrl).subscribe()
    }


    private fun setActionText(status: Status) {
        
        // Downloading is checked first so progress replaces the label; Installing shares Succeed's
        // label, and any other status, such as a plain Status, shows the default label.
        when (status) {
            is Downloading -> setProgress(status)
           
            is Normal -> findViewById<Button>(R.id.bt_cache).setText("开始")
            is Suspend -> findViewById<Button>(R.id.bt_cache).setText("已暂停")
            is Waiting -> findViewById<Button>(R.id.bt_cache).setText("等待中")
            is Failed -> findViewById<Button>(R.id.bt_cache).setText("失败")
            is Succeed -> findViewById<Button>(R.id.bt_cache).setText("本地播放")
            is DownExtension.Installing -> findViewById<Button>(R.id.bt_cache).setText("本地播放")
            is DownExtension.Installed -> findViewById<Button>(R.id.bt_cache).setText("打开")
            
            else -> findViewById<Button>(R.id.bt_cache).setText("缓存")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing only ends status updates to this screen's views; the download itself is not
        // stopped here.
        dispose(disposable)
    }

    override fun onPause() {
        super.onPause()
        
    }
}
