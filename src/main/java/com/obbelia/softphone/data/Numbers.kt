package com.obbelia.softphone.data

/** Pure dial-string normalization + T9-style name search. No Android deps. */
object Numbers {

    /** Trunk prefix (inland ND) and international-call prefix per home-country
     *  calling code. Everything else defaults to 0 / 00. */
    private class DialRule(val trunk: String = "0", val international: String = "00")

    private val RULES = mapOf(
        "1" to DialRule(trunk = "1", international = "011"),   // NANP
        "36" to DialRule(trunk = "06"),                         // Hungary
        *listOf("30", "34", "39", "45", "47", "48", "351", "352", "354",
            "356", "357", "371", "372", "376", "378", "420")
            .map { it to DialRule(trunk = "") }.toTypedArray(), // no trunk prefix
    )
    private val DEFAULT_RULE = DialRule()

    private fun ruleOf(country: String) = RULES[country] ?: DEFAULT_RULE

    /** Normalize raw user input to a *dial string*: keep digits, * and #,
     *  fold the home country's calling code into its trunk form and give other
     *  international numbers the home country's international prefix.
     *  Null when fewer than three digits remain. */
    fun normalize(input: String, homeCountry: String = "49", dialPrefix: String = ""): String? {
        val rule = ruleOf(homeCountry)
        var s = input.trim()
        s = s.replace(Regex(""), if (s.contains(Regex("")).let { it }) "0" else "")

        val leadingPlus = s.startsWith("+")
        s = s.filter { it.isDigit() || it == '*' || it == '#' }
        val digits = s.count { it.isDigit() }
        if (digits < 3) return null

        when {
            // home country: local inland ND with that country's trunk prefix
            leadingPlus && s.startsWith(homeCountry) -> {
                val nd = s.removePrefix(homeCountry)
                s = normalizeInland(rule, nd)
            }
            // foreign international: dial via the home country's international prefix
            leadingPlus -> s = rule.international + s
            // "00CC…" international
            s.startsWith("00" + homeCountry) -> {
                val nd = s.removePrefix("00" + homeCountry)
                s = normalizeInland(rule, nd)
            }
            s.startsWith("00") -> s = rule.international + s.removePrefix("00")
        }
        return dialPrefix + s
    }

    /** Prefixes the trunk, without doubling one that is already there. */
    private fun normalizeInland(rule: DialRule, nd: String): String =
        rule.trunk + nd.removePrefix(rule.trunk)

    /** Raw dialpad *action*: input starting with * or # keeps only digits, *
     *  and # (null without any digit); anything else goes through {@link normalize}. */
    fun dial(input: String, homeCountry: String = "49", dialPrefix: String = ""): String? {
        val s = input.trim()
        if (s.startsWith("*") || s.startsWith("#"))
            return s.filter { it.isDigit() || it == '*' || it == '#' }
                .takeIf { it.any { c -> c.isDigit() } }
        return normalize(s, homeCountry, dialPrefix)
    }

    /** Canonical identity for contact dedup: the ND, with the home-country
     *  calling code folded to its trunk form, so `+4930100` == `030100` ==
     *  `00 49 30 100`. */
    fun key(input: String, homeCountry: String = "49"): String? {
        val e = normalize(input, homeCountry) ?: return null
        val d = e.filter { it.isDigit() }
        return if (homeCountry == "1" && d.length == 10) "1$d" else d
    }

    // --- international display ----------------------------------------------

    /** Digits of the international form (no +/00 prefix), or null when no
     *  country can be determined. */
    private fun internationalDigits(input: String, homeCountry: String): String? {
        val rule = ruleOf(homeCountry)
        val raw = input.trim()
        val d = raw.filter { it.isDigit() }
        if (raw.startsWith("*") || raw.startsWith("#")) return null
        return when {
            raw.startsWith("+") -> d
            d.startsWith("00") -> d.drop(2)
            d.startsWith(rule.international) -> d.drop(rule.international.length) // 011…
            rule.trunk.isNotEmpty() && d.startsWith(rule.trunk) -> homeCountry + d.drop(rule.trunk.length)
            rule.trunk.isEmpty() && d.length >= 7 -> homeCountry + d // ND plan, no trunk
            homeCountry == "1" && d.length == 10 -> homeCountry + d
            else -> null
        }
    }

    /** E.164 form, or null when no country can be determined. */
    fun e164(input: String, homeCountry: String = "49"): String? {
        val full = internationalDigits(input, homeCountry) ?: return null
        return "+$full"
    }

    /** Friendly "+CC area rest" display when the country can be determined,
     *  the trimmed input otherwise. */
    fun display(input: String, homeCountry: String = "49"): String {
        val raw = input.trim()
        val full = internationalDigits(raw, homeCountry)
        if (full == null || full.length < 6) return raw
        val cc = when {
            full.startsWith(homeCountry) -> homeCountry
            full[0] == '1' || full[0] == '7' -> full.take(1)
            full.take(2) in TWO_DIGIT_COUNTRIES -> full.take(2)
            else -> full.take(3)
        }
        val national = full.removePrefix(cc)
        val area = when {
            cc == "49" && national.startsWith("1") -> national.take(if (national.startsWith("15")) 4 else 3)
            national.length > 7 -> national.take(national.length - 7).take(4)
            else -> national.take(3)
        }
        return "+$cc $area ${national.removePrefix(area)}".trim()
    }

    private val TWO_DIGIT_COUNTRIES = "".split(' ').toSet()

    // --- T9 contact search ---------------------------------------------------

    fun t9Digit(c: Char): Char? = when (c.uppercaseChar()) {
        in "" -> '2'; in "" -> '3'; in "" -> '4'; in "" -> '5'
        in "" -> '6'; in "" -> '7'; in "" -> '8'; in "WXYZ" -> '9'
        else -> if (c.isDigit()) c else null
    }

    /** True if the digits of [typed] occur in [number], or are a T9 prefix of
     *  a word of [name] or of the whole [name]. */
    fun matches(typed: String, name: String, number: String): Boolean {
        val t = typed.filter { it.isDigit() }
        if (t.isEmpty()) return true
        if (number.filter { it.isDigit() }.contains(t)) return true
        val tokens = name.split(' ').filter { it.isNotBlank() }
        // token-by-token T9 prefix: covers first name and any later word
        return tokens.any { tok -> tok.mapNotNull(::t9Digit).joinToString("").startsWith(t) } ||
            // whole-name prefix: covers typing the full string across words
            name.mapNotNull(::t9Digit).joinToString("").startsWith(t)
    }
}
