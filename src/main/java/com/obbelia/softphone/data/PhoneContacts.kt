/*
 * Reads the system address book's phone rows into DeviceContact entries in display-name order,
 * returning an empty list when READ_CONTACTS is not granted. Rows without a number are skipped,
 * and each kept row carries a readable type label and a fax flag.
 */
package com.obbelia.softphone.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract

/** System address book -> app contacts. Requires READ_CONTACTS granted at runtime. */
object PhoneContacts {

    fun hasPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    /**
     * The country is the home calling code handed to Numbers.key, so "+4930100" and "030100" under
     * one name count as one entry.
     */
    fun load(context: Context, country: String = "49"): List<DeviceContact> {
        if (!hasPermission(context)) return emptyList()
        val out = ArrayList<DeviceContact>()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
        )
        // A null cursor skips the loop and yields an empty list; use closes the cursor afterwards.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection, null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC",
        )?.use { c ->
            while (c.moveToNext()) {
                // Column indexes 0 to 3 follow the projection order above.
                val num = c.getString(1)?.trim().orEmpty()
                if (num.isEmpty()) continue
                val type = c.getInt(2)
                val label = ContactsContract.CommonDataKinds.Phone
                    .getTypeLabel(context.resources, type, c.getString(3)).toString()
                // Work and home fax types mark the entry as fax.
                val isFax = type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK ||
                    type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME ||
                    label.contains("", ignoreCase = true)
                out.add(DeviceContact(c.getString(0).orEmpty(), num, label, isFax))
            }
        }
        // Collapse entries with the same name and number key, keeping the first.
        return out.distinctBy { it.name to (Numbers.key(it.number, country) ?: it.number) }
    }
}
