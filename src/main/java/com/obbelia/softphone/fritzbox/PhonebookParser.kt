/*
 * Flattens the phonebook XML into one BoxContact per non-empty number. Each entry carries the
 * contact's realName, the number's type attribute and the phonebook's name attribute. A contact
 * with two numbers therefore yields two entries with the same name.
 */
package com.obbelia.softphone.fritzbox

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

/** Reads the box's phonebook XML (`<phonebooks><phonebook name="…"><contact>…`): one entry per number. */
object PhonebookParser {

    fun parse(xml: String): List<BoxContact> {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
        val out = ArrayList<BoxContact>()
        // getElementsByTagName searches all descendants, so contacts and numbers are found at any
        // depth below their parent.
        val books = doc.getElementsByTagName("phonebook")
        for (b in 0 until books.length) {
            val book = books.item(b) as Element
            val contacts = book.getElementsByTagName("contact")
            for (c in 0 until contacts.length) {
                val contact = contacts.item(c) as Element
                // A contact without realName gets an empty name.
                val name = contact.getElementsByTagName("realName").item(0)?.textContent?.trim().orEmpty()
                val numbers = contact.getElementsByTagName("number")
                for (n in 0 until numbers.length) {
                    val number = numbers.item(n) as Element
                    val digits = number.textContent.trim()
                    // Blank numbers are skipped; an absent type or name attribute reads as "" from
                    // DOM getAttribute.
                    if (digits.isNotEmpty()) out += BoxContact(name, digits, number.getAttribute("type"), book.getAttribute("name"))
                }
            }
        }
        return out
    }
}
