/*
 * Extension for rxdownload3 missions that plays the downloaded file. init keeps the RealMission
 * and takes the context from DownloadConfig. action returns a Maybe that, on subscribe, starts
 * playback of the mission's file or marks the mission Failed. Installing and Installed are extra
 * Status types matched by ChannelInfoActivity.
 */
package com.tormetra.app.ui.channel

import android.content.Context

import app.dttv.dttvlib.utils.Log

import com.tormetra.app.utils.PlayerUtil

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

import java.io.File

import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.RealMission
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.extension.Extension
import zlc.season.rxdownload3.helper.logd

class DownExtension : Extension {
    var TAG = DownExtension::class.java.simpleName

    /**
     * Set in init; action throws if it runs before init.
     */
    lateinit var mission: RealMission
    private var videoFile: File? = null
    private var videoType = -1
    private var videoTitle: String = ""
    /**
     * Only set when DownloadConfig.context is non-null, so a later action without it throws on
     * access.
     */
    lateinit var context: Context

    /**
     * Overrides the -1 default, so playback always uses type 1.
     */
    init {
        videoTitle = ""
        videoType = 1
    }

    override fun action(): Maybe<Any> {
        Log.i(TAG, "enter action")
        return Maybe.create(object :MaybeOnSubscribe<Any>{
            override fun subscribe(it: MaybeEmitter<Any>) {
                videoFile = mission.file
                // On success the Maybe emits 1; with no file it sends a Failed status with a
                // notification and then errors with the same exception type.
                if (null != videoFile) {
                    PlayerUtil.getInstance().StartPlay(context,videoFile?.path,videoTitle,videoType)
                    it.onSuccess(1)
                } else {
                    mission
                        .emitStatusWithNotification(Failed(Status(),
                        FileNotExistException()))
                    it.onError(FileNotExistException())
                }

            }

        })
    }

    override fun init(mission: RealMission) {
        Log.i(TAG, "enter init")
        this.mission = mission
        if (DownloadConfig.context == null) {
            logd("No context, you should set context first")
        } else {
            this.context = DownloadConfig.context!!
        }
    }

    inner class FileNotExistException : RuntimeException("File not exit")
    /**
     * Each copies the given status into a distinct subclass so callers can tell these states apart
     * with is-checks.
     */
    class Installing(status: Status) : Status(status)
    class Installed(status: Status) : Status(status)
}
