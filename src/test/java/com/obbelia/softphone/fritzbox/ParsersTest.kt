/*
 * Feeds hand-built box XML to the parsers: CallListParser turns Call elements into CallEntry
 * values, PhonebookParser flattens phonebooks into one BoxContact per number, and Tr064Xml.fault
 * pulls the error out of a SOAP fault. Names and descriptions carry "&amp;", so every check also
 * covers entity decoding.
 */
package com.obbelia.softphone.fritzbox

import org.junit.Assert.assertEquals
import org.junit.Test

/** The parsers on the XML the box serves. */
class ParsersTest {

    /**
     * Id and Type both take the given type; caller and called number stay fixed so the test can
     * see which one a type picks.
     */
    private fun call(type: Int, device: String = "Mobilteil 1") =
        "<Call><Id>$type</Id><Type>$type</Type><Caller>0891</Caller><Called>0301</Called><Name>A &amp; B</Name>" +
            "<Device>$device</Device><Date>11.10.26 14:22</Date><Duration>0:12</Duration></Call>"

    @Test
    fun callListTypesNumbersAndFax() {
        val calls = CallListParser.parse(
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><timestamp>1</timestamp>" +
                listOf(1, 2, 3, 9, 10, 11).joinToString("") { call(it) } + call(1, "Faxempfang") + "</root>",
        )
        assertEquals(
            listOf("INCOMING", "MISSED", "OUTGOING", "INCOMING", "REJECTED", "OUTGOING", "INCOMING"),
            calls.map { it.type.name },
        )
        // calls[1] is missed and shows the caller 0891, calls[2] is outgoing and shows the called
        // number 0301.
        assertEquals(listOf("0891", "0301"), calls.take(3).drop(1).map { it.number })
        assertEquals(CallEntry("1", CallEntry.Type.INCOMING, "0891", "A & B", "Mobilteil 1", "11.10.26 14:22", "0:12"), calls[0])
        // Only the call on the Faxempfang device counts as a fax device.
        assertEquals(listOf(false, true), listOf(calls[0], calls[6]).map { it.isFaxDevice })
    }

    @Test
    fun phonebookOneEntryPerNumberWithItsBook() {
        val contacts = PhonebookParser.parse(
            "<phonebooks><phonebook owner=\"1\" name=\"Privat\"><contact><category>0</category>" +
                "<person><realName>Anna Test</realName></person><telephony nid=\"3\">" +
                "<number type=\"home\" prio=\"1\" id=\"0\">0891</number><number type=\"fax_work\" id=\"1\">0892</number>" +
                "<number type=\"mobile\" id=\"2\"></number></telephony></contact></phonebook>" +
                "<phonebook name=\"Arbeit\"><contact><person><realName>Hans</realName></person>" +
                "<telephony><number type=\"work\">0401</number></telephony></contact></phonebook></phonebooks>",
        )
        // The empty mobile number is skipped, each remaining number is its own entry with its
        // type, and the book comes from the phonebook's name attribute.
        assertEquals(
            listOf(
                BoxContact("Anna Test", "0891", "home", "Privat"),
                BoxContact("Anna Test", "0892", "fax_work", "Privat"),
                BoxContact("Hans", "0401", "work", "Arbeit"),
            ),
            contacts,
        )
        assertEquals(listOf(false, true, false), contacts.map { it.isFax })
    }

    @Test
    fun soapFaultGivesUpnpError() {
        val body = "<s:Envelope><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>" +
            "<detail><UPnPError><errorCode>713</errorCode><errorDescription>Index &amp; more</errorDescription>" +
            "</UPnPError></detail></s:Fault></s:Body></s:Envelope>"
        // The error code and its decoded description come back as a pair; an envelope without a
        // fault gives null.
        assertEquals(713 to "Index & more", Tr064Xml.fault(body))
        assertEquals(null, Tr064Xml.fault("<s:Envelope/>"))
    }
}
