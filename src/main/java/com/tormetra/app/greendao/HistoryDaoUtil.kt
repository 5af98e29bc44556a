package com.tormetra.app.greendao

import com.tormetra.app.LDApplication

/**
 * Thin wrapper over the history DAO; the session is fetched from the application on first access
 * to this object.
 */
object HistoryDaoUtil {
    private var historyDaoSession: RecoderModelDao = LDApplication.instance.daoInstance!!.recoderModelDao
    fun insertItemToDB(recoderModel: RecoderModel) : Long{
        // Inserting an entry whose path already exists deletes before inserting, so the result is
        // one fresh row rather than a duplicate.
        if (isRecordExit(recoderModel)) {
            deleteItem(recoderModel)
        }
        return historyDaoSession.insert(recoderModel)
    }
    fun isRecordExit(recoderModel: RecoderModel): Boolean {
        return historyDaoSession.queryBuilder().where(RecoderModelDao.Properties.Path.eq(recoderModel.path)).build().list().isNotEmpty()
    }

    fun deleteItem(recoderModel: RecoderModel) {
        historyDaoSession.delete(recoderModel)
    }

    fun getRecordListByPage(currentPage: Int, offset: Int): List<RecoderModel> {
        // Zero-based paging: currentPage 1 with offset 15 returns rows 16 to 30.
        return historyDaoSession.queryBuilder().offset(currentPage * offset).limit(offset).list()
    }

    fun getRecordCout(): Long {
        return historyDaoSession.queryBuilder().count()
    }

    fun getAllRecordList(): List<RecoderModel> {
        return historyDaoSession.loadAll()
    }

    fun deleteRecordByList(list: List<RecoderModel>) {
        historyDaoSession.deleteInTx(list)
    }
}
