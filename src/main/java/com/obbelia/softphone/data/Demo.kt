package com.obbelia.softphone.data

import com.obbelia.softphone.fritzbox.BoxContact
import com.obbelia.softphone.fritzbox.CallEntry

/**
 * Eingebaute Demo-Daten (neutrale Namen). Wird verwendet, wenn als Box-Adresse
 * "demo" eingetragen wird - so lässt sich die App ohne echte Fritz!Box
 * ausprobieren und zeigen.
 */
object Demo {

    fun isDemoHost(host: String) = host.trim().equals("demo", ignoreCase = true)

    /** Beispiel-Anrufliste der Fritz!Box. */
    fun calls(): List<CallEntry> = listOf(
        CallEntry("1", CallEntry.Type.INCOMING, "04711234567", "Erika Musterfrau", "Telefon", "11.10.26 09:12", "0:04"),
        CallEntry("2", CallEntry.Type.MISSED, "04711234568", "", "Telefon", "10.10.26 17:45", "0:00"),
        CallEntry("3", CallEntry.Type.OUTGOING, "04711234569", "Max Mustermann", "Telefon", "10.10.26 11:03", "0:12"),
        CallEntry("4", CallEntry.Type.OUTGOING, "**9", "", "Telefon", "09.10.26 08:30", "0:01"),
    )

    /** Beispiel-Telefonbuch der Fritz!Box. */
    fun phonebook(): List<BoxContact> = listOf(
        BoxContact("Erika Musterfrau", "04711234567", "home", "Telefonbuch"),
        BoxContact("Erika Musterfrau", "015112345678", "mobile", "Telefonbuch"),
        BoxContact("Max Mustermann", "04711234569", "work", "Telefonbuch"),
        BoxContact("Praxis Beispiel", "04711234560", "work", "Telefonbuch"),
        BoxContact("Praxis Beispiel", "04711234561", "fax_work", "Telefonbuch"),
    )
}
