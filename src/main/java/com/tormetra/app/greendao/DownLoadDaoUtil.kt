/*
 * Wraps the greenDAO CacheModelDao from the application's session with calls on cache records:
 * insert skips a record whose path is already stored, lookups go by download task id or download
 * URL, and lists come whole or by page. Records can also be counted and deleted, singly or as a
 * list in one transaction. updateItemStatus finds a record by URL and writes its new status and
 * progress back. The DAO is fetched once, on first use of this object, so the application's
 * daoInstance must exist before any call.
 */
package com.tormetra.app.greendao

import app.dttv.dttvlib.utils.Log

import com.tormetra.app.LDApplication

object DownLoadDaoUtil {
    var TAG = DownLoadDaoUtil::class.java.canonicalName
    private var cacheModelDao: CacheModelDao = LDApplication.instance.daoInstance!!.cacheModelDao
    fun insertItemToDB(cacheModel: CacheModel) : Long{
        // A record whose path is already stored is not inserted; 0 is returned in place of a row
        // id.
        if (isCacheExist(cacheModel)) {
            return 0
        }
        return cacheModelDao.insert(cacheModel)
    }
    fun isCacheExist(cacheModel: CacheModel): Boolean {
        return cacheModelDao.queryBuilder().where(CacheModelDao.Properties.Path.eq(cacheModel.path)).build().list().isNotEmpty()
    }

    fun getDownModel(taskId: Int): CacheModel? {
        val whereCondition = cacheModelDao.queryBuilder().where(CacheModelDao.Properties.DownTaskId.eq(taskId));
        // unique() gives null when no row has this task id.
        if (whereCondition == null ) return null else return whereCondition.unique()
    }
    fun getDownModelByUrl(downUrl: String): CacheModel? {
        val whereCondition = cacheModelDao.queryBuilder().where(CacheModelDao.Properties.DownUrl.eq(downUrl));
        Log.i(TAG,"whereCondition is: $whereCondition")
        Log.i(TAG,"whereCondition.unique() is: ${whereCondition.unique()}")
        if (whereCondition == null ) return null else return whereCondition.unique()
    }

    fun deleteItem(cacheModel: CacheModel) {
        cacheModelDao.delete(cacheModel)
    }

    fun getRecordListByPage(currentPage: Int, offset: Int): List<CacheModel> {
        // currentPage counts from 0 and offset is the page size: page 2 with size 20 skips 40 rows
        // and returns up to 20.
        return cacheModelDao.queryBuilder().offset(currentPage * offset).limit(offset).list()
    }

    fun getCacheCount(): Long {
        return cacheModelDao.queryBuilder().count()
    }

    fun getAllCacheList(): List<CacheModel> {
        return cacheModelDao.loadAll()
    }

    fun deleteCacheByList(list: List<CacheModel>) {
        cacheModelDao.deleteInTx(list)
    }

    fun updateItemStatus(url: String, status:Int, progress:Int) {
        // When no record has this URL, nothing is written.
        getDownModelByUrl(url)?.let {
            it.apply {
                this.status = status
                this.progress = progress
            }
            cacheModelDao.update(it)
        }
    }
}
