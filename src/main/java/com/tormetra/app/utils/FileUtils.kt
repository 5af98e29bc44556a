/*
 * Saves and loads single Java-serialized objects in the app's private internal storage, keyed by
 * file name. saveObject and getValue must use the same name, and the object read back has whatever
 * class was written. Errors inside the try blocks are printed, not thrown.
 */
package com.tormetra.app.utils

import android.content.Context
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 存储文件
 */
object FileUtils {
    /**
     * Only the close calls in finally can let an IOException escape, which is what this
     * declaration covers. A value that is not Serializable makes writeObject throw, and the method
     * then returns normally without saving it.
     */
    @Throws(IOException::class)
    fun saveObject(context: Context, name: String, value: Any) {
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            // MODE_PRIVATE: an existing file of this name is replaced.
            fos = context.openFileOutput(name, Context.MODE_PRIVATE)
            oos = ObjectOutputStream(fos)
            oos.writeObject(value)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
            oos?.close()
        }
    }

    /**
     * A missing file makes openFileInput throw, which is caught, so the result is null. Callers
     * must cast the non-null result to the type they saved.
     */
    fun getValue(context: Context, name: String): Any? {
        var fis: FileInputStream? = null
        var ois: ObjectInputStream? = null
        var o: Any? = null
        try {
            fis = context.openFileInput(name)
            if (fis != null) {
                ois = ObjectInputStream(fis)
                o = ois.readObject()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                ois?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return o
    }

    /**
     * 删除文件
     */
    fun deleteFile(name: String, context: Context) {
        //是Context内部的方法所以需要context参数
        context.deleteFile(name)
    }
}
