package com.obbelia.softphone.phone

import java.net.URLDecoder

/**
 * Who is calling, from a SIP INVITE.
 *
 * The **name** is never guessed and never trusted blindly. We take it only when it
 * plainly identifies someone else (not one of our own names or our own line's
 * number, not the caller's number itself, not "Anonymous"); otherwise it stays
 * empty and the UI shows just the number. The **number** comes from a
 * P-Asserted-Identity that carries a plain number, else from `From`'s user part.
 */
object SipCaller {
    /**
     * @param invite the incoming INVITE.
     * @param ownNames our own identities -- names that point back at us.
     * @return `(number, name)`. `number` is the user part of the first
     *   P-Asserted-Identity holding a plain number, else of `From`. `name` is `""`
     *   unless the caller set a distinct display name.
     */
    fun of(
        invite: SipMessage,
        ownNames: Collection<String> = emptyList(),
    ): Pair<String, String> {
        val from = invite.get("from")
        val to = invite.get("to")

        // Our own line's number; it counts as one of our own names below.
        val ownNumber = numberOf(SipUtil.uriOf(to)).substringBefore('@')
        // Names that point back at US: the given ones, the one on To and our number.
        val own = (ownNames + displayName(to) + ownNumber)
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()

        // The header may list several identities, separated by commas outside quoted names
        // and <>; blank entries are dropped.
        val assertedList = SipMessage.splitList(invite.get("p-asserted-identity")).filter { it.isNotEmpty() }
        val assertedUris = assertedList.map { SipUtil.uriOf(it) }
        // Prefer an asserted identity that carries a plain number (no host part).
        val trustedNumber = assertedUris.firstOrNull {
            val n = numberOf(it)
            // numberOf only leaves out '@' when the user part is a plain phone number, so this
            // picks the first asserted phone number.
            n.isNotEmpty() && !n.contains('@')
        }
        // With no asserted phone number, the number comes from From, possibly as user@host.
        val number = numberOf(trustedNumber ?: SipUtil.uriOf(from))

        // The number check is exact, but the own-name check ignores case and surrounding space,
        // matching how own was built.
        fun usable(name: String): Boolean =
            name.isNotEmpty() && name != number && !isAnonymous(name) && name.lowercase() !in own

        val fromName = displayName(from)
        // The name lives either in From (display name) or in an asserted identity
        // ("Name" <sip:...>). Prefer From, but fall back to the asserted identities'
        // names; the usable() gate applies to both.
        val name = when {
            usable(fromName) -> fromName
            else -> assertedList.firstNotNullOfOrNull { raw ->
                displayName(raw).takeIf { usable(it) }
            } ?: ""
        }
        return number to name
    }

    /** Privacy placeholders some carriers put in place of a number. */
    private fun isAnonymous(value: String): Boolean =
        value.lowercase() in setOf(
            "anonymous", "unknown", "restricted", "unavailable", "private", "withheld",
        )

    /**
     * The dialable number in a SIP URI: the user part (scheme and parameters
     * stripped, percent-escapes decoded, phone punctuation removed), plus the host
     * (parameters, headers and `:port` stripped) when the user part is NOT a plain
     * phone number -- a subscriber name (`person@host.example`) is kept verbatim.
     * Returns "" for anonymous / no real number.
     */
    fun numberOf(uri: String): String {
        val trimmed = uri.trim()
        // Strips a leading sip:, sips: or tel:, in any case.
        val noScheme = trimmed.replace(Regex("^(sips?|tel):", RegexOption.IGNORE_CASE), "")
        val user = percentDecode(noScheme.substringBefore('@').substringBefore(';')).trim()
        val host = if (noScheme.contains('@')) {
            noScheme.substringAfter('@').substringBefore(';').substringBefore('?').substringBefore(':').trim()
        } else {
            ""
        }
        if (user.isEmpty() || isAnonymous(user)) return ""
        // Phone punctuation goes, so "+49 (30) 123-45" becomes "+493012345".
        val dialable = user.filterNot { it == '-' || it == '.' || it == ' ' || it == '(' || it == ')' }
        return when {
            // Only digits (and an optional leading '+', '*', '#') -> the number itself.
            dialable.matches(Regex("^\\+?[0-9*#]+$")) -> dialable
            // Non-numeric user part = a subscriber name: attach the host.
            host.isNotEmpty() -> "$user@$host"
            else -> user
        }
    }

    private fun percentDecode(s: String): String =
        try {
            // URLDecoder turns '+' into a space, so it is escaped first to keep "+4930" as
            // "+4930".
            URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
        } catch (_: Exception) {
            // A malformed escape such as "%zz" throws; the raw text is kept instead.
            s
        }

    /**
     * The display name in a `From`/`To` header, or "" when there isn't one.
     *
     * A bare URI has no `<`, so it has no display name and gives "".
     */
    private fun displayName(from: String): String {
        // Only the part BEFORE `<`; a bare URI has no display name.
        val raw = from.substringBefore('<', missingDelimiterValue = "").trim()
        if (raw.isEmpty()) return ""
        // Drops surrounding quotes, unescapes \" and keeps at most 64 characters.
        return raw
            .removeSurrounding("\"")
            .replace("\\\"", "\"")
            .trim()
            .take(64)
    }
}
