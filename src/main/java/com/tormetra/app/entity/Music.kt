package com.tormetra.app.entity

/**
 * A local music track from MediaStore. path is the file path (DATA column), size is in bytes and
 * duration in milliseconds; totalDuration and totalSize are their display texts.
 */
data class Music(val name: String?, val path: String?, val album: String?, val artist: String?,
                 val size: Long, val duration: Int, val totalDuration: String, val totalSize: String)
