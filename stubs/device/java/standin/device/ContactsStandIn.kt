// Stand-in for the phone (device), not part of the app: the phone's address book, its contacts provider.
package standin.device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone

/** Answers queries of the phone numbers (Phone.CONTENT_URI) with the numbers that `contact` steps added, by name. */
class ContactsStandIn : ContentProvider() {
    private class Entry(val name: String, val number: String, val type: Int)

    private val numbers = mutableListOf<Entry>()

    fun add(name: String, number: String, type: Int) {
        numbers += Entry(name, number, type)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        if (uri != Phone.CONTENT_URI) return null
        val columns = projection ?: arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL)
        val cursor = MatrixCursor(columns)
        for (n in numbers.sortedBy { it.name.lowercase() }) {
            cursor.addRow(columns.map {
                when (it) {
                    Phone.DISPLAY_NAME -> n.name
                    Phone.NUMBER -> n.number
                    Phone.TYPE -> n.type
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
