/*
 * Converts spoken text into the value of an input field: digit strings for phone and fax numbers
 * from German, English, French and Spanish number words, email addresses from spoken separator
 * words, and punctuated text from spoken punctuation commands. forField picks the converter by
 * VoiceKind, and merge then joins each new result onto what the field already holds. number splits
 * the text into tokens once and decides whether the input is French or Spanish. It then walks the
 * tokens with a repeat multiplier and hands French/Spanish runs to the frEs helpers. All tables
 * are immutable values, and each call keeps its working state in locals.
 */
package com.obbelia.softphone.voice

import com.obbelia.softphone.data.Numbers
import java.util.Locale

object SpokenInput {

    /**
     * Only lowercase accented letters are listed, so uppercase accented letters pass through plain
     * unchanged.
     */
    private val accents = mapOf(
        'à' to 'a', 'â' to 'a', 'á' to 'a',
        'é' to 'e', 'è' to 'e', 'ê' to 'e', 'ë' to 'e',
        'í' to 'i', 'î' to 'i', 'ï' to 'i',
        'ó' to 'o', 'ô' to 'o',
        'ú' to 'u', 'ù' to 'u', 'û' to 'u',
        'ç' to 'c',
        'ñ' to 'n',
    )

    /**
     * Each character is looked up on its own and kept when it has no entry, e.g. "dièse" becomes
     * "diese".
     */
    internal fun plain(text: String): String = text.map { accents[it] ?: it }.joinToString("")

    /**
     * Each phrase yields its original and de-accented form, and each of those also with ASCII
     * apostrophes turned into U+2019, so one phrase gives at most four entries and duplicates
     * collapse in the set.
     */
    internal fun loose(vararg phrases: String): Set<String> = phrases
        .flatMap { phrase -> listOf(phrase, plain(phrase)) }
        .flatMap { listOf(it, it.replace('\'', '\u2019')) }
        .toSet()

    /**
     * "o", "oh" and "ein" get special treatment in number: they are dropped while nothing has been
     * written yet.
     */
    private val units = mapOf(
        "null" to 0, "zero" to 0, "oh" to 0, "o" to 0,
        "eins" to 1, "ein" to 1, "one" to 1,
        "zwei" to 2, "zwo" to 2, "two" to 2,
        "drei" to 3, "three" to 3,
        "vier" to 4, "four" to 4,
        "fünf" to 5, "fuenf" to 5, "five" to 5,
        "sechs" to 6, "six" to 6,
        "sieben" to 7, "seven" to 7,
        "acht" to 8, "eight" to 8,
        "neun" to 9, "nine" to 9,
    )

    private val teens = mapOf(
        "zehn" to 10, "ten" to 10,
        "elf" to 11, "eleven" to 11,
        "zwölf" to 12, "zwoelf" to 12, "twelve" to 12,
        "dreizehn" to 13, "thirteen" to 13,
        "vierzehn" to 14, "fourteen" to 14,
        "fünfzehn" to 15, "fuenfzehn" to 15, "fifteen" to 15,
        "sechzehn" to 16, "sixteen" to 16,
        "siebzehn" to 17, "seventeen" to 17,
        "achtzehn" to 18, "eighteen" to 18,
        "neunzehn" to 19, "nineteen" to 19,
    )

    /**
     * In number a tens word absorbs a directly following unit word worth 1 to 9, so "twenty three"
     * gives 23.
     */
    private val tens = mapOf(
        "zwanzig" to 20, "twenty" to 20,
        "dreißig" to 30, "dreissig" to 30, "thirty" to 30,
        "vierzig" to 40, "forty" to 40,
        "fünfzig" to 50, "fuenfzig" to 50, "fifty" to 50,
        "sechzig" to 60, "sixty" to 60,
        "siebzig" to 70, "seventy" to 70,
        "achtzig" to 80, "eighty" to 80,
        "neunzig" to 90, "ninety" to 90,
    )

    /**
     * Leaves out "o", "oh" (two characters or fewer) and "ein", and sorts longest first; because
     * splitDigitWords keeps the first digit string that reaches a position, longer words win
     * there.
     */
    private val compoundUnits = units.filterKeys { it.length > 2 && it != "ein" }.entries.sortedByDescending { it.key.length }

    /**
     * Matches a whole glued German token such as "dreiundzwanzig", read as 20 + 3 = 23.
     */
    private val germanCompound =
        Regex("^(ein|zwei|drei|vier|fünf|fuenf|sechs|sieben|acht|neun)und" +
            "(zwanzig|dreißig|dreissig|vierzig|fünfzig|fuenfzig|sechzig|siebzig|achtzig|neunzig)$")

    private val symbols = mapOf(
        "stern" to '*', "sternchen" to '*', "star" to '*', "asterisk" to '*',
        "raute" to '#', "rautetaste" to '#', "hash" to '#', "pound" to '#', "hashtag" to '#',
        "étoile" to '*', "etoile" to '*', "astérisque" to '*', "asterisque" to '*',
        "dièse" to '#', "asterisco" to '*', "estrella" to '*', "almohadilla" to '#',
    )

    /**
     * A doubling or tripling word repeats the digits of the next token only, e.g. "double five"
     * gives "55".
     */
    private val doubles = setOf("doppel", "doppelt", "double", "doble")
    private val triples = setOf("dreifach", "triple")

    /**
     * splitter and groupMark share their punctuation, but only groupMark characters become breaks;
     * whitespace and the hyphen merely separate words.
     */
    private val splitter = Regex("[\\s,;:/()\\-–.]+")
    private val spaces = Regex("\\s+")
    private val groupMark = Regex("[,;:/().–]")

    private val frEsUnits = mapOf(
        "zéro" to 0, "cero" to 0, "un" to 1, "uno" to 1, "deux" to 2, "dos" to 2,
        "trois" to 3, "tres" to 3, "quatre" to 4, "cuatro" to 4, "cinq" to 5, "cinco" to 5,
        "six" to 6, "seis" to 6, "sept" to 7, "siete" to 7, "huit" to 8, "ocho" to 8,
        "neuf" to 9, "nueve" to 9,
    )

    /**
     * Values below 20 are read by frEsUpTo19, while the Spanish 21 to 29 words are read by
     * frEsUpTo99.
     */
    private val frEsWhole = mapOf(
        "dix" to 10, "diez" to 10, "onze" to 11, "once" to 11, "douze" to 12, "doce" to 12,
        "treize" to 13, "trece" to 13, "quatorze" to 14, "catorce" to 14,
        "quinze" to 15, "quince" to 15, "seize" to 16, "dieciséis" to 16, "dieciseis" to 16,
        "diecisiete" to 17, "dieciocho" to 18, "diecinueve" to 19,
        "veintiuno" to 21, "veintiún" to 21, "veintiun" to 21, "veintidós" to 22,
        "veintidos" to 22, "veintitrés" to 23, "veintitres" to 23, "veinticuatro" to 24,
        "veinticinco" to 25, "veintiséis" to 26, "veintiseis" to 26, "veintisiete" to 27,
        "veintiocho" to 28, "veintinueve" to 29,
    )

    private val frEsTens = mapOf(
        "vingt" to 20, "veinte" to 20, "trente" to 30, "treinta" to 30,
        "quarante" to 40, "cuarenta" to 40, "cinquante" to 50, "cincuenta" to 50,
        "soixante" to 60, "sesenta" to 60, "septante" to 70, "setenta" to 70,
        "huitante" to 80, "octante" to 80, "ochenta" to 80, "nonante" to 90, "noventa" to 90,
    )

    private val frEsHundreds = mapOf(
        "cent" to 100, "ciento" to 100, "doscientos" to 200, "doscientas" to 200,
        "trescientos" to 300, "trescientas" to 300, "cuatrocientos" to 400, "cuatrocientas" to 400,
        "quinientos" to 500, "quinientas" to 500, "seiscientos" to 600, "seiscientas" to 600,
        "setecientos" to 700, "setecientas" to 700, "ochocientos" to 800,
        "ochocientas" to 800, "novecientos" to 900, "novecientas" to 900,
    )

    /**
     * French units that can multiply a following "cent" or "cents", e.g. "trois cent" is 300.
     */
    private val frHundredFactors = setOf("deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf")

    /**
     * "cien" is handled by frEsNumber as exactly 100, ahead of any other lookup.
     */
    private val frEsWords = frEsUnits.keys + frEsWhole.keys + frEsTens.keys +
        frEsHundreds.keys + setOf("cien")

    /**
     * These words alone never switch number into French/Spanish mode.
     */
    private val frEsAmbiguous = setOf("un", "uno", "dos", "once", "quince", "seize", "sept", "dix", "diez", "cent", "six")

    // French/Spanish number words that cannot be mistaken for words of another language
    private val frEsSure = frEsWords - frEsAmbiguous

    /**
     * Connectors and symbol words that may appear in an all-French/Spanish input without breaking
     * the frEs test in number.
     */
    private val frEsFrame = setOf("y", "et", "o", "zero", "doble", "más", "mas",
        "étoile", "etoile", "astérisque", "asterisque", "dièse", "asterisco", "estrella", "almohadilla")

    /**
     * Used in number to decide whether the following token may continue or complete the current
     * one.
     */
    private fun isNumberWord(s: String): Boolean = s.all(Char::isDigit) ||
        s in frEsWords || s in frEsFrame || s in units || s in teens || s in tens || s in symbols

    /**
     * Returns only digits, '+', '*' and '#', or an empty string when no digit was found.
     */
    fun number(text: String): String {
        val tokens = mutableListOf<String>()
        // indices of tokens that are followed by a group mark
        val breaks = mutableSetOf<Int>()
        // Lowercasing with a fixed locale keeps the result independent of the device locale; "+"
        // becomes a word, and each group mark becomes a "|" token that records the index of the
        // last token before it (-1 if none), so French/Spanish numbers never span it.
        for (token in splitter.split(groupMark.replace(text.lowercase(Locale.GERMANY).replace("+", " plus "), " | "))) {
            when (token) {
                "|" -> breaks.add(tokens.size - 1)
                "" -> {}
                else -> tokens.add(token)
            }
        }
        // French/Spanish mode needs one unambiguous word, or every token being a French/Spanish
        // number or frame word; "cent" alone does not count.
        val frEs = tokens.any { it in frEsSure } ||
            tokens.all { (it in frEsWords && it != "cent") || it in frEsFrame }
        // frEsClear additionally requires a French/Spanish number word other than "six", which
        // English shares.
        val frEsClear = frEs && tokens.any { it in frEsWords && it != "six" }
        val out = StringBuilder()
        var multiplier = 1

        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            // Null when there is no next token or it is not a number word.
            val next = tokens.getOrNull(i + 1)?.takeIf(::isNumberWord)
            when {
                // Once output exists, "plus" is ignored; in clear French/Spanish input a leading
                // "plus" with no number word after it is ignored too. The continue skips the reset
                // at the loop end, so it is done here.
                token == "plus" && (out.isNotEmpty() || (frEsClear && next == null)) -> { i++; multiplier = 1; continue }
                // Otherwise a leading "plus" becomes '+'; a leading "más", or "mas" in clear mode,
                // also becomes '+' when a number word follows.
                token == "plus" -> out.append('+')
                (token == "más" || (token == "mas" && frEsClear)) && out.isEmpty() && next != null -> out.append('+')
                // continue keeps the multiplier alive for exactly the next token.
                token in doubles -> { multiplier = 2; i++; continue }
                token in triples -> { multiplier = 3; i++; continue }
                token.all(Char::isDigit) -> out.append(token.repeat(multiplier))
                symbols[token] != null -> out.append(symbols[token]!!)
                // A leading "un"/"uno" before a non-number word, when not last, falls through to
                // later branches, none of which add anything for these two words.
                frEs && token in frEsWords &&
                    (token != "un" && token != "uno" || out.isNotEmpty() || next != null || i + 1 >= tokens.size) -> {
                    val (digits, consumed) = frEsNumber(tokens, i, breaks)
                    out.append(digits.repeat(multiplier))
                    // frEsNumber may consume several tokens; one less is added because the loop
                    // end adds the last.
                    i += consumed - 1
                }
                tens[token] != null -> {
                    // Only a unit worth 1 to 9 is joined, so "forty oh" stays 40 and leaves "oh"
                    // for the next pass.
                    val second = next?.let(units::get)?.takeIf { it in 1..9 && tokens.getOrNull(i + 1) !in listOf("oh", "o") }
                    if (second != null) { out.append(tens[token]!! + second); i++ }
                    else out.append(tens[token]!!)
                }
                teens[token] != null -> out.append(teens[token]!!)
                germanCompound.containsMatchIn(token) -> {
                    val m = germanCompound.find(token)!!
                    val u = if (m.groupValues[1] == "ein") "eins" else m.groupValues[1]
                    out.append(tens[m.groupValues[2]]!! + units[u]!!)
                }
                (token == "o" || token == "oh") && frEsClear -> {}
                // A leading "ein", "o" or "oh" adds nothing, so "oh four five" gives "45" while
                // "four oh five" gives "405"; in clear French/Spanish input "o" and "oh" are
                // dropped everywhere.
                token in units && (token != "ein" && token != "o" && token != "oh" || out.isNotEmpty()) ->
                    out.append(units[token]!!.toString().repeat(multiplier))
                else -> splitDigitWords(token)?.let(out::append)
            }
            // The multiplier applies to one token only, and tens, teens, compounds and symbols
            // ignore it.
            multiplier = 1
            i++
        }
        // Input such as a lone "plus" yields "" rather than "+".
        return if (out.any(Char::isDigit)) out.toString() else ""
    }

    /**
     * Splits without turning group marks into breaks, since only the presence of an unambiguous
     * word is tested.
     */
    internal fun hasFrEsNumber(text: String): Boolean =
        splitter.split(text.lowercase(Locale.GERMANY)).any { it in frEsSure }

    // word at index, or null when a group break lies between start and index
    private fun frEsWord(start: Int, words: List<String>, breaks: Set<Int>, index: Int) =
        if ((start until index).any { it in breaks }) null else words.getOrNull(index)

    /**
     * Returns the value and the index just past the words read, or null; it also reads "dix sept"
     * as 17 and "diez y seis" as 16, but never zero.
     */
    private fun frEsUpTo19(start: Int, words: List<String>, breaks: Set<Int>, index: Int): Pair<Int, Int>? {
        val word = frEsWord(start, words, breaks, index) ?: return null
        if (word == "dix" && frEsWord(start, words, breaks, index + 1) in listOf("sept", "huit", "neuf"))
            return frEsUnits[frEsWord(start, words, breaks, index + 1)]!! + 10 to index + 2
        if (word == "diez" && frEsWord(start, words, breaks, index + 1) == "y" &&
            frEsWord(start, words, breaks, index + 2) in listOf("seis", "siete", "ocho", "nueve"))
            return frEsUnits[frEsWord(start, words, breaks, index + 2)]!! + 10 to index + 3
        return when {
            frEsWhole[word] != null && frEsWhole[word]!! < 20 -> frEsWhole[word]!! to index + 1
            frEsUnits[word] != null && frEsUnits[word]!! > 0 -> frEsUnits[word]!! to index + 1
            else -> null
        }
    }

    /**
     * Example "quatre vingt dix sept": "quatre vingt" gives 80, then frEsUpTo19 reads "dix sept"
     * as 17, returning 97 and the index after "sept".
     */
    private fun frEsUpTo99(start: Int, words: List<String>, breaks: Set<Int>, index: Int): Pair<Int, Int>? {
        val word = frEsWord(start, words, breaks, index) ?: return null
        if (word == "quatre" && frEsWord(start, words, breaks, index + 1) in listOf("vingt", "vingts")) {
            val end = index + 2
            return frEsUpTo19(start, words, breaks, end)?.let { it.first + 80 to it.second } ?: (80 to end)
        }
        // Seventy to seventy-nine are built on soixante plus 10 to 19, so "soixante et onze" gives
        // 71 and a bare "soixante" gives 60.
        if (word == "soixante") {
            var cursor = index + 1
            if (frEsWord(start, words, breaks, cursor) == "et" &&
                frEsWord(start, words, breaks, cursor + 1) in listOf("un", "onze", "dix")) cursor++
            return frEsUpTo19(start, words, breaks, cursor)?.let { it.first + 60 to it.second } ?: (60 to index + 1)
        }
        // Skips a "y" or the "et" of "et un" before the unit, so "treinta y cinco" gives 35; when
        // no unit 1 to 9 follows, only the tens word is consumed and the connector is left to the
        // main loop.
        frEsTens[word]?.let { base ->
            var cursor = index + 1
            if (frEsWord(start, words, breaks, cursor) == "y" ||
                (frEsWord(start, words, breaks, cursor) == "et" && frEsWord(start, words, breaks, cursor + 1) == "un")) cursor++
            val unit = frEsWord(start, words, breaks, cursor)?.let(frEsUnits::get)?.takeIf { it in 1..9 }
            return if (unit != null) base + unit to cursor + 1 else base to index + 1
        }
        if (frEsWhole[word] != null && frEsWhole[word]!! >= 20) return frEsWhole[word]!! to index + 1
        return frEsUpTo19(start, words, breaks, index)
    }

    /**
     * Returns the digit string and the number of tokens read, e.g. "trois cent vingt" gives "320"
     * and 3.
     */
    private fun frEsNumber(tokens: List<String>, i: Int, breaks: Set<Int>): Pair<String, Int> {
        val token = tokens[i]
        if (token == "cien") return "100" to 1
        // Zero words are answered here because frEsUpTo19 rejects a value of 0.
        if (frEsUnits[token] == 0) return "0" to 1
        var hundreds = frEsHundreds[token] ?: 0
        var cursor = when {
            hundreds != 0 -> i + 1
            token in frHundredFactors && frEsWord(i, tokens, breaks, i + 1) in listOf("cent", "cents") -> {
                hundreds = frEsUnits[token]!! * 100
                i + 2
            }
            else -> i
        }
        val rest = frEsUpTo99(i, tokens, breaks, cursor)
        // With no rest after a hundreds word, only the words up to cursor count, so "doscientos"
        // alone gives "200" and 1.
        return (hundreds + (rest?.first ?: 0)).toString() to ((rest?.second ?: cursor) - i)
    }

    // splits a run of glued unit words (e.g. "dreivierfünf") into their digits
    private fun splitDigitWords(w: String): String? {
        // Shorter strings cannot hold two of the listed words, which are at least three characters
        // long.
        if (w.length < 6) return null
        // reachable[k] holds the digits read for the first k characters, or null when no sequence
        // of words ends exactly there.
        val reachable = arrayOfNulls<String>(w.length + 1)
        reachable[0] = ""
        for (i in w.indices) {
            val digits = reachable[i] ?: continue
            for ((word, value) in compoundUnits) {
                // The first digit string to reach an end index is kept and never overwritten.
                if (w.startsWith(word, i) && reachable[i + word.length] == null)
                    reachable[i + word.length] = digits + value
            }
        }
        // At least two digits are required so a single number word is not mistaken for a glued
        // run; e.g. "dreivierfünf" gives "345".
        return reachable[w.length]?.takeIf { it.length >= 2 }
    }

    fun email(text: String): String {
        val tokens = text.lowercase(Locale.GERMANY).trim().split(spaces).filter(String::isNotEmpty)
        val out = StringBuilder()
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            val next = tokens.getOrNull(i + 1)
            when {
                token in listOf("at", "ät", "klammeraffe", "@") -> out.append('@')
                token in listOf("punkt", "dot", ".") -> out.append('.')
                token in listOf("minus", "bindestrich", "dash", "hyphen") -> out.append('-')
                token in listOf("unterstrich", "underscore") -> out.append('_')
                token == "full" && next == "stop" -> { out.append('.'); i++ }
                else -> out.append(token)
            }
            i++
        }
        return out.toString()
    }

    /**
     * A command of one or more consecutive words and the text that replaces it.
     */
    private class Mark(val words: List<String>, val sign: String)

    /**
     * firstOrNull takes the first match, so the list order decides between commands matching at
     * the same place.
     */
    private val marks = listOf(
        Mark(listOf("neuer", "absatz"), "\n\n"), Mark(listOf("new", "paragraph"), "\n\n"),
        Mark(listOf("neue", "zeile"), "\n"), Mark(listOf("new", "line"), "\n"),
        Mark(listOf("zeilenumbruch"), "\n"),
        Mark(listOf("question", "mark"), "?"), Mark(listOf("exclamation", "mark"), "!"),
        Mark(listOf("full", "stop"), "."),
        Mark(listOf("komma"), ","), Mark(listOf("comma"), ","),
        Mark(listOf("punkt"), "."), Mark(listOf("period"), "."),
        Mark(listOf("fragezeichen"), "?"), Mark(listOf("ausrufezeichen"), "!"),
        Mark(listOf("doppelpunkt"), ":"), Mark(listOf("colon"), ":"),
    )

    /**
     * Example: "hallo komma wie gehts fragezeichen danke" gives "hallo, wie gehts? Danke".
     */
    fun punctuate(text: String): String {
        val tokens = text.trim().split(spaces).filter(String::isNotEmpty)
        val out = StringBuilder()
        var capitalize = false
        var i = 0
        while (i < tokens.size) {
            // Tokens are lowercased and stripped of trailing commas and dots before comparing, so
            // "komma," still matches.
            val mark = marks.firstOrNull { m ->
                m.words.indices.all { tokens.getOrNull(i + it)?.lowercase(Locale.GERMANY)?.trimEnd(',', '.') == m.words[it] }
            }
            // A command at the very start has nothing to attach to and is kept as an ordinary
            // word.
            if (mark != null && out.isNotEmpty()) {
                while (out.endsWith(" ")) out.setLength(out.length - 1)
                out.append(mark.sign)
                if (!mark.sign.endsWith("\n")) out.append(' ')
                // Only sentence-ending signs and line breaks capitalize the next word; commas and
                // colons do not.
                capitalize = mark.sign != "," && mark.sign != ":"
                i += mark.words.size
            } else {
                val word = tokens[i]
                out.append(if (capitalize && word.isNotEmpty())
                    word[0].toString().uppercase(Locale.GERMANY) + word.substring(1) else word)
                    .append(' ')
                capitalize = false
                i++
            }
        }
        /**
         * Only spaces are trimmed, so line breaks from a final paragraph or line command stay.
         */
        return out.toString().trim(' ')
    }

    fun forField(kind: VoiceKind, spoken: String, multiLine: Boolean): String = when (kind) {
        VoiceKind.TEXT -> if (multiLine) punctuate(spoken) else spoken.trim().replace(spaces, " ")
        // Number and fax fields share the same digit conversion; they differ only when merged.
        VoiceKind.NUMBER, VoiceKind.FAX_NUMBER -> number(spoken)
        VoiceKind.EMAIL -> email(spoken)
    }

    /**
     * Example for fax: base "0301234;" and addition "0409876" give "0301234; 0409876", since
     * separators are trimmed from base before one "; " is inserted.
     */
    fun merge(kind: VoiceKind, base: String, addition: String): String {
        if (addition.isEmpty()) return base
        if (base.isBlank()) return addition
        return when (kind) {
            VoiceKind.NUMBER, VoiceKind.EMAIL -> base + addition
            VoiceKind.FAX_NUMBER -> base.trim(' ', ';', ',', '\n') + "; " + addition
            VoiceKind.TEXT -> when {
                base.endsWith("\n") || base.endsWith(" ") ->
                    base + addition
                // No space is added before leading punctuation, so "Hallo" and ", bis morgen" give
                // "Hallo, bis morgen".
                addition.first() in ",.;:!?" -> base + addition
                else -> "$base $addition"
            }
        }
    }

    /**
     * Only the first whitespace-separated word is used; characters for which Numbers.t9Digit gives
     * null are dropped, and a blank name yields "".
     */
    fun t9(name: String): String {
        val first = name.trim().split(spaces).firstOrNull().orEmpty()
        return first.mapNotNull(Numbers::t9Digit).joinToString("")
    }
}
