package com.obbelia.softphone.fritzbox

/** One number of a contact in the box's phonebook [book]; [type] as the box writes it (home, mobile, work, fax_work). */
data class BoxContact(
    val name: String,
    val number: String,
    val type: String,
    val book: String,
) {
    val isFax: Boolean get() = type.startsWith("fax", ignoreCase = true)
}
