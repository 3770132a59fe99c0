/*
 * Parses the box's call list with the platform DOM parser into CallEntry objects, one per Call
 * element in document order. Numeric Type codes map onto four kinds, and any other code drops the
 * call. Fields missing from a Call come back as empty strings.
 */
package com.obbelia.softphone.fritzbox

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

/** Reads the box's call list XML (`<root><Call>…</Call></root>`). */
object CallListParser {

    fun parse(xml: String): List<CallEntry> {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
        val calls = doc.getElementsByTagName("Call")
        // Returning null from mapNotNull skips a call, so for example Type "4" yields no entry.
        return (0 until calls.length).mapNotNull { i ->
            val call = calls.item(i) as Element
            // 1 incoming, 2 missed, 3 outgoing, 9 active incoming, 10 rejected, 11 active outgoing
            val type = when (call.text("Type")) {
                "1", "9" -> CallEntry.Type.INCOMING
                "2" -> CallEntry.Type.MISSED
                "3", "11" -> CallEntry.Type.OUTGOING
                "10" -> CallEntry.Type.REJECTED
                else -> return@mapNotNull null
            }
            // For outgoing calls (types 3 and 11) the other party is in Called; for every other
            // kind it is in Caller.
            CallEntry(
                id = call.text("Id"),
                type = type,
                number = call.text(if (type == CallEntry.Type.OUTGOING) "Called" else "Caller"),
                name = call.text("Name"),
                device = call.text("Device"),
                date = call.text("Date"),
                duration = call.text("Duration"),
            )
        }
    }

    /**
     * Takes the first descendant with that tag, trimmed, or "" when there is none.
     */
    private fun Element.text(tag: String): String =
        getElementsByTagName(tag).item(0)?.textContent?.trim().orEmpty()
}
