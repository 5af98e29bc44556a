/*
 * Folder listings for the files tab and FolderActivity.
 */
package com.tormetra.app.utils

import com.tormetra.app.R
import com.tormetra.app.entity.FileItem
import java.io.File

object StorageUtils {
    /** Sort mode: by name, ignoring case. */
    const val SORT_BY_NAME = 3

    /**
     * Lists the entries of the folder at path (with or without a trailing "/"), synchronously
     * despite the name: callers run it off the main thread. With SORT_BY_NAME the entries are
     * sorted by name; foldersFirst puts folders before files. An unreadable or missing folder
     * gives an empty list, never null.
     */
    fun getFileListDataSortedAsync(path: String, sortMode: Int, foldersFirst: Boolean): List<FileItem> {
        var files = File(path).listFiles()?.toList() ?: return emptyList()
        if (sortMode == SORT_BY_NAME) {
            files = files.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        }
        if (foldersFirst) {
            files = files.sortedBy { !it.isDirectory }
        }
        return files.map { FileItem(it.absolutePath, it.name, if (it.isDirectory) R.drawable.ic_folder else R.drawable.ic_file) }
    }
}
