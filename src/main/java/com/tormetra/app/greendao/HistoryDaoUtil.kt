/*
 * Wraps RecoderModelDao with insert, lookup, paging, count and delete calls on its records. Insert
 * works as a replace: when a record with the same path exists, delete runs first and the insert
 * follows. As in the download helper, the DAO is taken from the application on first use.
 */
package com.tormetra.app.greendao

import com.tormetra.app.LDApplication

object HistoryDaoUtil {
    private var recoderModelDao: RecoderModelDao = LDApplication.instance.daoInstance!!.recoderModelDao
    fun insertItemToDB(recoderModel: RecoderModel) : Long{
        if (isRecordExist(recoderModel)) {
            deleteItem(recoderModel)
        }
        return recoderModelDao.insert(recoderModel)
    }
    fun isRecordExist(recoderModel: RecoderModel): Boolean {
        return recoderModelDao.queryBuilder().where(RecoderModelDao.Properties.Path.eq(recoderModel.path)).build().list().isNotEmpty()
    }

    fun deleteItem(recoderModel: RecoderModel) {
        recoderModelDao.delete(recoderModel)
    }

    fun getRecordListByPage(currentPage: Int, offset: Int): List<RecoderModel> {
        // Page index times page size rows are skipped, then at most one page is returned.
        return recoderModelDao.queryBuilder().offset(currentPage * offset).limit(offset).list()
    }

    fun getRecordCount(): Long {
        return recoderModelDao.queryBuilder().count()
    }

    fun getAllRecordList(): List<RecoderModel> {
        return recoderModelDao.loadAll()
    }

    fun deleteRecordByList(list: List<RecoderModel>) {
        recoderModelDao.deleteInTx(list)
    }
}
