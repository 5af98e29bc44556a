/*
 * Sets up app-wide state when the process starts. It stores itself in the companion instance,
 * initialises EasyLibSDK, opens the greenDAO database on a separate thread and configures
 * RxDownload. It also tracks activities registered through addActivity and removeActivity, so
 * exitApp can finish them all and then end the process.
 */
package com.tormetra.app

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Process
import android.support.multidex.MultiDexApplication

import com.tormetra.app.greendao.DaoMaster
import com.tormetra.app.greendao.DaoSession
import com.tormetra.app.ui.channel.DownExtension

import ga.iloveyaya.easysmblib.EasyLibSDK

import kotlin.properties.Delegates

import zlc.season.rxdownload3.core.DownloadConfig

class LDApplication:MultiDexApplication() {
    companion object {
        var dirPath:String = "${Environment.getExternalStorageDirectory().path}/video/"
        /**
         * notNull throws if this is read before onCreate assigns it.
         */
        var instance:LDApplication by Delegates.notNull()
    }

    private var daoSession:DaoSession? = null
    private var allActivities:MutableSet<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        EasyLibSDK.initSDK(this)
        // This returns at once; daoSession is assigned later on the worker thread, so
        // getDaoInstance can return null until that thread finishes.
        DoDatabaseSet()
        //RxDownload初始化
        val rxbuilder = DownloadConfig.Builder.create(this)
                .enableDb(true)// Enable or disable record breakpoint data
                .setDebug(true) // Enable or disable the output log
                .enableNotification(true)// Enable or disable notification
                .addExtension(DownExtension::class.java)
        DownloadConfig.init(rxbuilder)
    }

    val videoCacheDir : String get() {
        val appContext = applicationContext
        // The result looks like "<external cache dir>/downloads/", with a trailing slash.
        return "${appContext.externalCacheDir.path}/downloads/"
    }

    fun addActivity(act:Activity) {
        if (allActivities == null) {
            // The set is created on first registration; because it is a HashSet, adding the same
            // activity twice keeps one entry.
            allActivities = HashSet()
        }
        allActivities!!.add(act)
    }

    fun removeActivity(act:Activity) {
        allActivities?.remove(act)
    }

    private fun DoDatabaseSet() {
        Thread(Runnable {
            val helper = DaoMaster.DevOpenHelper(this,"ledu_recorder.db",null)
            val db:SQLiteDatabase = helper.getWritableDatabase()
            val daoMaster = DaoMaster(db)
            daoSession = daoMaster.newSession()
        }).start()
    }

    val daoInstance : DaoSession? get() {
        return daoSession
    }

    fun exitApp() {
        allActivities?.let {
            synchronized(it) {
                    for (act in it) {
                        act.finish()
                    }
            }
        }

        // After finishing every registered activity, this kills the app's own process and exits
        // the VM.
        Process.killProcess(Process.myPid());
        System.exit(0)
    }

}
