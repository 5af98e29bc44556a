package com.tormetra.app.entity

/**
 * One entry of a folder listing: its absolute path, its name and the icon resource shown for it.
 */
data class FileItem(val filePath: String, val fileName: String, val filePic: Int)
