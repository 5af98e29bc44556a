/*
 * Content-provider access for the local media lists.
 */
package com.tormetra.app.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri

object LocalFileManager {

    /**
     * Runs the query through the context's ContentResolver; null when the provider gives no cursor.
     */
    fun query(context: Context, uri: Uri, projection: Array<String>, selection: String,
              selectionArgs: Array<String>?, sortOrder: String): Cursor? {
        return context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
    }
}
