/*
 * Serves report zips from the cache directory to other apps by file name. fileOf maps a URI's last
 * path segment to a cache file, and only names shaped diagnose-*.zip pass. openFile opens that
 * file read-only, and query reports its display name and size. Insert, update and delete change
 * nothing.
 */
package com.obbelia.softphone.support

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

/** Reicht ein Diagnose-Archiv aus dem Cache lesend an die Mail-App weiter. */
class ReportProvider : ContentProvider() {

    override fun onCreate() = true

    private fun fileOf(uri: Uri): File {
        val name = uri.lastPathSegment.orEmpty()
        // A non-matching name throws IllegalArgumentException from require, which fails openFile
        // and query alike.
        require(name.startsWith("diagnose-") && name.endsWith(".zip")) { "not a report: $uri" }
        return File(context!!.cacheDir, name)
    }

    /**
     * The requested mode is ignored; the descriptor is always read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/zip"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val file = fileOf(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            // File.length() returns 0 for a missing file, so query still returns one row.
            addRow(arrayOf<Any>(file.name, file.length()))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "com.obbelia.softphone.reports"

        /**
         * The last path segment is the file name, so URIs for files made by Diagnostics.writeZip
         * pass fileOf.
         */
        fun uriOf(file: File): Uri = Uri.parse("content://$AUTHORITY/${file.name}")
    }
}
