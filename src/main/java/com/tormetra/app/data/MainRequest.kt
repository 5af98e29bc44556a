/*
 * Gathers the app's data sources behind one class. It reads videos and music from the device's
 * MediaStore, lists a directory through StorageUtils and supplies default banners. It also wraps
 * Retrofit service calls for account and channel operations, and reads or writes play-history and
 * download-cache rows through the DAO utilities. Local work is wrapped in Observable.create,
 * emitted once as a single list or value, composed with a scheduler transformer and subscribed at
 * once, so those methods hand back a Disposable the caller keeps to cancel. Network methods
 * instead return the composed Observable unsubscribed, so no request runs until the caller
 * subscribes.
 */
package com.tormetra.app.data

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.text.format.Formatter
import android.util.Log

import com.tormetra.app.entity.BannerModel
import com.tormetra.app.entity.ChannelVideo
import com.tormetra.app.entity.FileItem
import com.tormetra.app.entity.HttpResult
import com.tormetra.app.entity.Music
import com.tormetra.app.entity.NameExitBean
import com.tormetra.app.entity.PhoneExitBean
import com.tormetra.app.entity.UserInfo
import com.tormetra.app.entity.VideoModel
import com.tormetra.app.greendao.CacheModel
import com.tormetra.app.greendao.DownLoadDaoUtil
import com.tormetra.app.greendao.HistoryDaoUtil
import com.tormetra.app.greendao.RecoderModel
import com.tormetra.app.rx2.SchedulerUtils
import com.tormetra.app.utils.LocalFileManager
import com.tormetra.app.utils.StorageUtils
import com.tormetra.app.utils.TimesUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File

class MainRequest {
    /**
     * Kotlin classes are final by default, so this is always "MainRequest"; only the log lines in
     * getPlayRecord read it.
     */
    val TAG = this.javaClass.simpleName


    companion object {
        /**
         * Builds a new instance on every call rather than caching one; the class holds no mutable
         * state, so separate instances behave the same.
         */
        fun newInstance(): MainRequest {
            return MainRequest()
        }
    }

    /**
     * Queries every row of the external video table, maps each into a VideoModel, emits the whole
     * list once and then completes. The consumer gets an empty list when the cursor is null or has
     * no rows. An exception thrown inside subscribe, such as a missing column, goes to
     * ErrorConsumer instead of the consumer.
     */
    fun getLocalVideos(context: Context, consumer: Consumer<List<VideoModel>>): Disposable {
        val observable = Observable.create<List<VideoModel>>(object : ObservableOnSubscribe<List<VideoModel>> {
            override fun subscribe(emitter: ObservableEmitter<List<VideoModel>>) {
                // Skips the query entirely when the subscriber has already disposed before
                // subscribe runs.
                if (!emitter.isDisposed) {
                    val list = ArrayList<VideoModel>()
                    // A null projection asks for all columns, which is why each field below is
                    // looked up by name with getColumnIndexOrThrow.
                    val cursor: Cursor? = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
                    if (cursor != null) {
                        // moveToFirst returns false for an empty result, so the do-while never
                        // reads a row from an empty cursor.
                        if (cursor.moveToFirst()) {
                            do {
                                val videoModel = VideoModel()
                                videoModel.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                                videoModel.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE))
                                videoModel.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                                videoModel.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                                videoModel.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
                                val dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                                // The video's file path doubles as the image source, and the row
                                // id is stored again as imageId, so both image fields come from
                                // the same row as the video itself.
                                videoModel.imgPath = dataPath
                                videoModel.imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                                // Display strings are derived here: the millisecond duration goes
                                // through TimesUtil and the byte size through the platform
                                // formatter, which returns a unit-suffixed text.
                                videoModel.totalDuration = TimesUtil.getTime(videoModel.duration)
                                videoModel.totalSize = Formatter.formatFileSize(context, videoModel.size)
                                list.add(videoModel)
                            } while (cursor.moveToNext())
                        }
                        cursor.close()
                    }
                    // The list is emitted once, after the cursor is closed, so the consumer never
                    // sees a partial result.
                    emitter.onNext(list)
                    emitter.onComplete()
                }
            }
        })
        // Subscribes right away and returns the Disposable; disposing it before subscribe runs
        // skips the query, and disposing later means the emitted list is dropped.
        return observable.compose(RxTransformer.observable2Main()).
                subscribe(consumer, ErrorConsumer())
    }


    /**
     * Loads music tracks longer than one minute from the external audio table, sorted by title
     * key, and keeps only rows whose file still exists on disk.
     */
    fun getLocalMusic(context: Context, consumer: Consumer<List<Music>>): Disposable {
        // Minimum duration in milliseconds: 60 * 1000 = 60000, so a 59-second track is left out
        // and a 61-second track is kept.
        val FILTER_DURATION = 60 * 1000
        val observable = Observable.create<List<Music>>(object : ObservableOnSubscribe<List<Music>> {
            override fun subscribe(emitter: ObservableEmitter<List<Music>>) {
                if (!emitter.isDisposed) {
                    // Only these columns are requested, so each getColumnIndexOrThrow below must
                    // name one of them; asking for any other column would throw.
                    val proj = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                            MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.MIME_TYPE,
                            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA)
                    val select = StringBuffer("")
                    // The leading " and " lets the clause be appended straight after the IS_MUSIC
                    // test, so the full selection reads "is_music=1 and duration > 60000".
                    select.append(" and " + MediaStore.Audio.Media.DURATION + " > " + FILTER_DURATION)
                    // When LocalFileManager.query returns null, the use block is skipped and an
                    // empty list is emitted.
                    val c: Cursor? = LocalFileManager.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            proj, MediaStore.Audio.Media.IS_MUSIC + "=1" + select.toString(), null, MediaStore.Audio.Media.TITLE_KEY)
                    val list = ArrayList<Music>()
                    // use closes the cursor also when a row throws.
                    c?.use { c ->
                        if (c.moveToFirst()) {
                            do {
                                // Rows whose DATA path no longer points to an existing file are
                                // skipped, so stale MediaStore entries never reach the list.
                                val musicFile = File(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))
                                if (musicFile.exists()) {
                                    val name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                                    val path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                                    val album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM))
                                    val artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                                    val size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                                    val duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                                    c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                                    val totalDuration = TimesUtil.getTime(duration)
                                    val totalSize = Formatter.formatFileSize(context, size)
                                    // Music is built positionally, so the argument order here has
                                    // to match its constructor.
                                    val music = Music(name, path, album, artist, size, duration, totalDuration, totalSize)
                                    list.add(music)
                                }
                            } while (c.moveToNext())
                        }
                        c.close()
                    }
                    emitter.onNext(list)
                    emitter.onComplete()
                }
            }

        })
        return observable.compose(RxTransformer.observable2Main()).
                subscribe(consumer, ErrorConsumer())
    }


    fun getFileList(context: Context, path: String, consumer: Consumer<List<FileItem>>): Disposable {
        val observable = Observable.create<List<FileItem>>(object : ObservableOnSubscribe<List<FileItem>> {
            override fun subscribe(emitter: ObservableEmitter<List<FileItem>>) {
                if (!emitter.isDisposed) {
                    // The sort mode and the boolean flag are passed straight to StorageUtils,
                    // which decides what they mean.
                    val list = StorageUtils.getFileListDataSortedAsync(path, StorageUtils.SORT_BY_NAME, true)
                    // Both branches emit the same value, so an empty list reaches the consumer
                    // just like a filled one.
                    if (list != null && list.size > 0) {
                        emitter.onNext(list)
                    } else {
                        emitter.onNext(list)
                    }
                    emitter.onComplete()
                }
            }

        })
        return observable.compose(RxTransformer.observable2Main()).
                subscribe(consumer, ErrorConsumer())

    }


    /**
     * Emits the built-in default banner list from BannerModel. When that list is null or empty,
     * nothing is emitted and the stream only completes, so the consumer is never called.
     */
    fun requestChannelBanners(context: Context, consumer: Consumer<List<BannerModel>>): Disposable {
        val observable = Observable.create<List<BannerModel>>(object : ObservableOnSubscribe<List<BannerModel>> {
            override fun subscribe(emitter: ObservableEmitter<List<BannerModel>>) {
                if (!emitter.isDisposed) {
                    val list = BannerModel.getDefaultInfoPublicData()
                    if (list != null && list.size > 0){
                        emitter.onNext(list)
                    }
                    emitter.onComplete()
                }
            }

        })
        return observable.compose(RxTransformer.observable2Main()).
                subscribe(consumer, ErrorConsumer())
    }


    /**
     * Builds the name-existence check as an unsubscribed Observable; the request runs only when
     * the caller subscribes, and the caller owns the resulting Disposable.
     */
    fun checkUserNameExist(context: Context, name: String): Observable<HttpResult<NameExitBean>> {
        val observable: Observable<HttpResult<NameExitBean>> = RetrofitHelper.service
                .checkUserExistByName(name)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }

    /**
     * Same shape as checkUserNameExist, keyed by phone number instead of user name.
     */
    fun checkPhoneNumberExist(context: Context, phoneNumber: String): Observable<HttpResult<PhoneExitBean>> {
        val observable: Observable<HttpResult<PhoneExitBean>> = RetrofitHelper.service
                .checkPhoneExistByNumber(phoneNumber)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }


    /**
     * The payload type is Any, so callers can only rely on the HttpResult envelope, not on a typed
     * body.
     */
    fun getVerifyCode(phoneNumber: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .getVerifyCodeFromServer(phoneNumber)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }


    /**
     * Passes the form map and the sex code through unchanged; this class does not check any field.
     */
    fun doRegister(map: Map<String, String>, sex: Int): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doRegister(map, sex)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }


    /**
     * Login fields travel as a map, so its keys must match what the service method sends.
     */
    fun doLogin(map: Map<String, String>): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doLogin(map)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }


    /**
     * signStr is forwarded as-is; this class neither builds nor checks it.
     */
    fun getUserInfo(signStr: String): Observable<HttpResult<UserInfo>> {
        val observable: Observable<HttpResult<UserInfo>> = RetrofitHelper.service
                .getUserInfo(signStr)
                .compose(SchedulerUtils.ioToMain())

        return observable
    }

    /**
     * Like every network call here, nothing is sent until the returned Observable is subscribed.
     */
    fun doLoginOut(signStr: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doLoginOut(signStr)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }

    /**
     * Calls its own service endpoint rather than getVerifyCodeFromServer, so the two code requests
     * stay separate calls.
     */
    fun getForgetVerifyCode(phoneNumber: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .getForgetVerifyCode(phoneNumber)
                .compose(SchedulerUtils.ioToMain())

        return observable
    }

    /**
     * The three values go to the service as separate arguments in the order account, verifyCode,
     * password, so swapping them changes the request.
     */
    fun modifyPassword(account: String, verifyCode: String, password: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .modifyPassword(account, verifyCode, password)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }

    /**
     * The channel list arrives inside the HttpResult envelope rather than as a bare list.
     */
    fun getChannelListByName(name: String): Observable<HttpResult<List<ChannelVideo>>> {
        val observable: Observable<HttpResult<List<ChannelVideo>>> = RetrofitHelper.service
                .getVideosList(name)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }



    /**
     * Sends the code together with the session string in one request.
     */
    fun doActiveDevice(signStr:String, code: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doActive(signStr, code)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }


    fun doUnsubscribe(signStr: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doUnsubscribe(signStr)
                .compose(SchedulerUtils.ioToMain())
        return observable
    }

    /**
     * Pairs the session string with the device identifier passed as imei.
     */
    fun doUnBind(signStr: String, imei: String): Observable<HttpResult<Any>> {
        val observable: Observable<HttpResult<Any>> = RetrofitHelper.service
                .doUnBind(signStr, imei)
                .compose(SchedulerUtils.ioToMain())
        return observable

    }


    /**
     * Inserts one history row and emits its new id. Unlike the media loaders, failures go to the
     * caller-supplied throwableConsumer rather than ErrorConsumer.
     */
    fun doInsertRecord(recoderModel: RecoderModel, consumer: Consumer<Long>, throwableConsumer: Consumer<Throwable>): Disposable{
        val observable = Observable.create<Long>(object : ObservableOnSubscribe<Long> {
            override fun subscribe(emitter: ObservableEmitter<Long>) {
                if (!emitter.isDisposed) {
                    val id = HistoryDaoUtil.insertItemToDB(recoderModel)
                    // The DAO result is treated as a row id, and 0 or below counts as failure. A
                    // returned 7 reaches consumer, while a returned -1 reaches throwableConsumer
                    // with "insert model error".
                    if (id > 0){
                        emitter.onNext(id)
                    }else{
                        emitter.onError(Throwable("insert model error"))
                    }
                    // After onError the create emitter is already terminated, so this onComplete
                    // only takes effect on the success path.
                    emitter.onComplete()
                }
            }
        })
        return observable.compose(SchedulerUtils.ioToMain()).subscribe(consumer, throwableConsumer)
    }


    /**
     * Reads one page of history, passing currentPage and offset straight to HistoryDaoUtil, which
     * decides how they map to rows.
     */
    fun getPlayRecord(currentPage: Int, offset: Int, consumer: Consumer<List<RecoderModel>>, errorConsumer: ErrorConsumer): Disposable{
        val observable = Observable.create<List<RecoderModel>>(object : ObservableOnSubscribe<List<RecoderModel>> {
            override fun subscribe(emitter: ObservableEmitter<List<RecoderModel>>) {
                if (!emitter.isDisposed) {
                    val list = HistoryDaoUtil.getRecordListByPage(currentPage, offset)
                    Log.d(TAG, "enter getPlayRecord list is:$list")
                    // A null or empty page is reported as an error rather than an empty list, so
                    // errorConsumer is how the caller learns there are no more rows.
                    if (list != null && list.size > 0) {
                        Log.d(TAG,"enter getPlayRecord list.size is:${list.size}")
                        emitter.onNext(list)
                    }else{
                        emitter.onError(Throwable("getPlayRecord by page no data"))
                    }
                    emitter.onComplete()

                }
            }
        })
        return observable.compose(SchedulerUtils.ioToMain()).subscribe(consumer, errorConsumer)

    }

    /**
     * Emits every history row at once; when there are no rows, errorConsumer gets "no data"
     * instead of an empty list.
     */
    fun getAllRecord(consumer: Consumer<List<RecoderModel>>, errorConsumer: ErrorConsumer): Disposable{
        val observable = Observable.create(object : ObservableOnSubscribe<List<RecoderModel>> {
            override fun subscribe(emitter: ObservableEmitter<List<RecoderModel>>) {
                if (!emitter.isDisposed) {
                   val list =  HistoryDaoUtil.getAllRecordList()
                    if (list != null && list.size > 0) {
                        emitter.onNext(list)
                    }else{
                        emitter.onError(Throwable("no data"))
                    }
                    emitter.onComplete()
                }
            }
         })
        return observable.compose(SchedulerUtils.ioToMain()).subscribe(consumer, errorConsumer)
    }


    /**
     * Deletes the given rows in one DAO call and emits 1 when the call returns normally.
     */
    fun deleteListRecord(list: List<RecoderModel>, consumer: Consumer<Long>, errorConsumer: ErrorConsumer): Disposable{
        val observable = Observable.create<Long>(object : ObservableOnSubscribe<Long> {
            override fun subscribe(emitter: ObservableEmitter<Long>) {
                if (!emitter.isDisposed) {
                    try {
                        HistoryDaoUtil.deleteRecordByList(list)
                        emitter.onNext(1)
                    }catch (e: Exception){
                        emitter.onNext(0)
                        emitter.onError(Throwable("delete fail"))
                    }
                    emitter.onComplete()
                }
            }
        })
        return observable.compose(SchedulerUtils.ioToMain()).subscribe(consumer, errorConsumer)
    }

    /**
     * Mirrors getAllRecord for the download cache table: a filled list goes to consumer, and a
     * null or empty result goes to errorConsumer as "no data".
     */
    fun getAllCacheRecord(consumer: Consumer<List<CacheModel>>, errorConsumer: ErrorConsumer): Disposable{
        val observable = Observable.create(object : ObservableOnSubscribe<List<CacheModel>> {
            override fun subscribe(emitter: ObservableEmitter<List<CacheModel>>) {
                if (!emitter.isDisposed) {
                    val list =  DownLoadDaoUtil.getAllCacheList()
                    if (list != null && list.size > 0) {
                        emitter.onNext(list)
                    }else{
                        emitter.onError(Throwable("no data"))
                    }
                    emitter.onComplete()
                }
            }
        })
        return observable.compose(SchedulerUtils.ioToMain()).subscribe(consumer, errorConsumer)
    }

}
