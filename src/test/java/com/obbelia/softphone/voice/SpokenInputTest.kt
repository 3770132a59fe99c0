/*
 * Checks how SpokenInput turns recognized speech into field text for each VoiceKind, and how merge
 * joins a new piece onto existing text by kind. The number cases cover spoken digits, doubling
 * words, compound numerals and a spoken plus in German, English, French and Spanish.
 */
package com.obbelia.softphone.voice

import com.obbelia.softphone.voice.SpokenInput.forField
import com.obbelia.softphone.voice.SpokenInput.merge
import org.junit.Assert.assertEquals
import org.junit.Test

class SpokenInputTest {
    /**
     * A NUMBER field, with false as the third argument.
     */
    private fun number(spoken: String) = forField(VoiceKind.NUMBER, spoken, false)

    @Test
    fun germanNumber() = assertEquals("+493055", number("plus neunundvierzig drei null, doppel fünf"))

    @Test
    fun englishNumber() = assertEquals("0171222305", number("zero one seven one, double two, twenty three, oh five"))

    @Test
    fun frenchNumber() =
        assertEquals("0612347197", number("zéro six, douze, trente quatre, soixante et onze, quatre vingt dix sept"))

    @Test
    fun spanishNumber() = assertEquals("+34612345", number("más treinta y cuatro, seiscientos doce, trescientos cuarenta y cinco"))

    @Test
    fun email() =
        assertEquals("anna_b-c@web.de", forField(VoiceKind.EMAIL, "Anna Unterstrich B minus C klammeraffe web full stop de", false))

    @Test
    fun punctuation() {
        // A mark as the first word stays a word.
        assertEquals("Punkt, wie geht es? Gut\nTschüss",
            forField(VoiceKind.TEXT, "Punkt komma wie geht es fragezeichen gut neue zeile tschüss", true))
        // Surrounding whitespace is dropped, and the inner run of spaces and a line break becomes
        // a single space.
        assertEquals("a b", forField(VoiceKind.TEXT, " a \n  b ", false))
    }

    @Test
    fun mergeJoinsByKind() {
        // Leading punctuation sticks to the previous word; a trailing one does not.
        assertEquals("Hallo, Welt", merge(VoiceKind.TEXT, "Hallo", ", Welt"))
        assertEquals("Hallo Welt.", merge(VoiceKind.TEXT, "Hallo", "Welt."))
        assertEquals("030123", merge(VoiceKind.NUMBER, "030", "123"))
        // Fax pieces are joined with a space. A blank earlier piece is dropped, leaving only the
        // new text.
        assertEquals("123; 456", merge(VoiceKind.FAX_NUMBER, "123;", "456"))
        assertEquals("456", merge(VoiceKind.FAX_NUMBER, " ", "456"))
    }
}
