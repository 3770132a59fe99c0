package com.obbelia.softphone.data

import com.obbelia.softphone.phone.DEFAULT_HIDE_CODE_CAPI
import com.obbelia.softphone.phone.DEFAULT_HIDE_CODE_SIP
import com.obbelia.softphone.phone.PhoneConfig
import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.phone.SipAccount

/** Alle Einstellungen der App; die Passwörter liegen beim Speichern im [SecretStore]. */
data class Settings(
    val boxHost: String = "",
    val boxUser: String = "",
    val boxPassword: String = "",
    /** SHA-256 des Box-Zertifikats, beim ersten Kontakt gelernt. */
    val boxCertPin: String = "",
    val route: PhoneRoute = PhoneRoute.BOX,
    /** CAPI-Controller der Box, 5 = Internettelefonie. */
    val controller: Int = 5,
    /** Eigene Rufnummer (MSN) für CAPI-Rufe; leer = Standard der Box. */
    val callingNumber: String = "",
    val sipServer: String = "",
    val sipUser: String = "",
    val sipAuthUser: String = "",
    val sipProxy: String = "",
    val sipPassword: String = "",
    val sipSecure: Boolean = true,
    val countryCode: String = "49",
    val dialPrefix: String = "",
    val setupDone: Boolean = false,
    val acceptCalls: Boolean = false,
    val sipDisplayName: String = "",
    val hideNumber: Boolean = false,
    val hideCodeCapi: String = DEFAULT_HIDE_CODE_CAPI,
    val hideCodeSip: String = DEFAULT_HIDE_CODE_SIP,
) {
    /** Box-Adresse "demo": alles läuft mit den eingebauten Demo-Daten. */
    val isDemo: Boolean get() = Demo.isDemoHost(boxHost)

    /** Die Box-Route kann arbeiten: eine Box-Adresse ist eingetragen. */
    val hasBox: Boolean get() = boxHost.isNotBlank()

    /** Die SIP-Route kann arbeiten: Server, Benutzer und Passwort sind gesetzt. */
    val sipComplete: Boolean get() = sipServer.isNotBlank() && sipUser.isNotBlank() && sipPassword.isNotBlank()

    /** Was gespeichert wird: Eingaben ohne Leerraum, Länderkennzahl nur Ziffern. */
    fun sanitized(): Settings = copy(
        boxHost = boxHost.trim(),
        boxUser = boxUser.trim(),
        callingNumber = callingNumber.trim(),
        sipServer = sipServer.trim(),
        sipUser = sipUser.trim(),
        sipAuthUser = sipAuthUser.trim(),
        sipProxy = sipProxy.trim(),
        countryCode = countryCode.filter(Char::isDigit).trimStart('0').ifEmpty { "49" },
        dialPrefix = dialPrefix.trim(),
        sipDisplayName = sipDisplayName.trim(),
        hideCodeCapi = hideCodeCapi.trim(),
        hideCodeSip = hideCodeSip.trim(),
    )

    /** Wie gewählt wird, oder null, wenn die gewählte Route so nicht arbeiten kann. */
    fun phoneConfig(): PhoneConfig? {
        val sip = SipAccount(
            server = sipServer.trim(),
            user = sipUser.trim(),
            authUser = sipAuthUser.trim(),
            password = sipPassword,
            proxy = sipProxy.trim(),
            secure = sipSecure,
            displayName = sipDisplayName.trim(),
            // Ohne Code wird die Nummer über eine anonyme Identität unterdrückt.
            isGhost = hideNumber && hideCodeSip.isBlank(),
        )
        val base = PhoneConfig(
            route = route,
            sip = null,
            hideNumber = hideNumber,
            // Ohne Code unterdrückt CAPI die Nummer selbst.
            preferCapiToHide = hideNumber && hideCodeCapi.isBlank(),
            boxHost = boxHost.trim(),
            controller = controller,
            callingNumber = callingNumber.trim(),
            hideCode = if (route == PhoneRoute.SIP) hideCodeSip else hideCodeCapi,
        )
        return when {
            isDemo -> base.copy(route = PhoneRoute.DEMO, preferCapiToHide = false)
            route == PhoneRoute.SIP -> if (sipComplete) base.copy(sip = sip, preferCapiToHide = false) else null
            route == PhoneRoute.BOX -> if (hasBox) base else null
            else -> null
        }
    }
}
