package com.obbelia.softphone.data

/** Woher ein Listeneintrag stammt. */
enum class EntryKind {
    HISTORY_IN, HISTORY_MISSED, HISTORY_OK, HISTORY_FAILED,
    BOX_IN, BOX_MISSED, BOX_REJECTED, BOX_OUT,
    CONTACT_BOX, CONTACT_PHONE, FAVORITE,
}

/** Ein Eintrag der Listen auf dem Startbildschirm. */
data class DirEntry(
    val name: String,
    val number: String,
    /** Zweite Zeile: Datum und Dauer oder Nummerntyp. */
    val detail: String,
    val kind: EntryKind,
    /** Faxnummer: wird nicht angerufen. */
    val fax: Boolean = false,
    /** Zeitpunkt (eigener Verlauf), Millisekunden seit 1970. */
    val at: Long = 0,
    val durationMs: Long = 0,
)

/** Ein Kontakt aus dem Adressbuch des Geräts. */
data class DeviceContact(val name: String, val number: String, val typeLabel: String, val isFax: Boolean)
