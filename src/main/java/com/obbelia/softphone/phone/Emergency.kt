package com.obbelia.softphone.phone

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager

/**
 * Erkennt Notrufnummern und übergibt sie an die Telefon-App des Systems.
 */
object Emergency {
    /**
     * Kurzform einer Eingabe: nur ihre Ziffern, ohne Landes- bzw. Wählpräfix.
     * Eingaben, die mit * oder # beginnen oder Buchstaben bzw. @ enthalten,
     * ergeben einen leeren String.
     */
    fun shortForm(input: String, homeCountry: String, dialPrefix: String): String {
        val trimmed = input.trim()
        if (trimmed.startsWith("*") || trimmed.startsWith("#")) return ""
        if (trimmed.any { it.isLetter() || it == '@' }) return ""
        val d = trimmed.filter { it.isDigit() }
        return when {
            trimmed.startsWith("+") -> d.removePrefix(homeCountry)
            d.startsWith("00$homeCountry") -> d.removePrefix("00$homeCountry")
            else -> d.removePrefix(dialPrefix)
        }
    }

    fun isEmergency(context: Context, input: String,
        homeCountry: String, dialPrefix: String): Boolean =
        matches(shortForm(input, homeCountry, dialPrefix)) { systemKnows(context, it) }

    /** Reine Regel — ohne Android, damit sie testbar bleibt. */
    fun matches(short: String, system: (String) -> Boolean): Boolean =
        short.isNotEmpty() && (short in EMERGENCY_NUMBERS || runCatching { system(short) }.getOrDefault(false))

    /** Fragt die Notrufliste des Systems. */
    private fun systemKnows(context: Context, short: String): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            context.getSystemService(TelephonyManager::class.java).isEmergencyNumber(short)
        else @Suppress("DEPRECATION") PhoneNumberUtils.isEmergencyNumber(short)

    // ── Übergabe an die Telefon-App ──────────────────────────────────

    /** Die bekannten Wähler-Pakete, ohne das eigene. */
    fun dialers(system: String?, default: String?, own: String): List<String> =
        listOfNotNull(system, default).filter { it != own }

    /**
     * Öffnet die Nummer per ACTION_DIAL im Wähler des Systems; gewählt wird
     * nicht automatisch. Liefert true, sobald ein Wähler den Intent annimmt.
     */
    fun handOver(context: Context, number: String): Boolean {
        val tm = runCatching { context.getSystemService(TelecomManager::class.java) }.getOrNull()
            ?: return false
        val system = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) runCatching { tm.systemDialerPackage }.getOrNull() else null
        @Suppress("DEPRECATION")
        val default = runCatching { tm.defaultDialerPackage }.getOrNull()
        return dialers(system, default, context.packageName).any { pkg ->
            runCatching {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
                    .setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.isSuccess
        }
    }
}
