package com.obbelia.softphone.phone

import java.io.IOException

/** Über welchen Weg ein Gespräch läuft. */
enum class PhoneRoute { BOX, SIP, DEMO }

/** Die Phasen eines Gesprächs. */
enum class CallPhase { CONNECTING, DIALING, RINGING, ACTIVE, ENDED }

/** Warum ein Gespräch endete. */
enum class EndReason {
    HANGUP, REMOTE_HANGUP, BUSY, NO_LINE, NO_ANSWER, REJECTED, BAD_NUMBER, UNREACHABLE, NO_BOX, AUTH,
    NO_SERVER, NO_CODEC, NO_MIC, NOT_LOCAL, TLS, HOME_NO_TLS, NO_ENCRYPTION, MISSED, ELSEWHERE, DECLINED, ERROR,
}

/** Was das Gesprächsfenster zeigt. */
data class PhoneUiState(
    val phase: CallPhase,
    val route: PhoneRoute,
    val number: String,
    val name: String = "",
    /** Ein ankommender Ruf. */
    val incoming: Boolean = false,
    val reason: EndReason? = null,
    /** Code der Gegenseite zum Ende (SIP-Status oder CAPI-Info), 0 wenn keiner. */
    val code: Int = 0,
    /** Beginn des Gesprächs in Millisekunden, 0 solange nicht verbunden. */
    val connectedAt: Long = 0,
    val secure: Boolean = false,
    val speaker: Boolean = false,
    val muted: Boolean = false,
) {
    val ended: Boolean get() = phase == CallPhase.ENDED

    /** Ein ankommender Ruf, der noch nicht angenommen ist. */
    val ringingIn: Boolean get() = incoming && phase == CallPhase.RINGING
}

/** Wie ein Gespräch gewählt wird; aus [com.obbelia.softphone.data.Settings.phoneConfig]. */
data class PhoneConfig(
    val route: PhoneRoute,
    val sip: SipAccount? = null,
    val hideNumber: Boolean = false,
    /** Rufnummer über CAPI unterdrücken statt über einen vorgewählten Code. */
    val preferCapiToHide: Boolean = false,
    val boxHost: String = "",
    val controller: Int = 5,
    val callingNumber: String = "",
    /** Code vor der Nummer, um sie zu unterdrücken. */
    val hideCode: String = "",
)

/** Ein SIP-Konto aus den Einstellungen. */
data class SipAccount(
    val server: String,
    val user: String,
    val authUser: String = "",
    val password: String = "",
    val proxy: String = "",
    val secure: Boolean = true,
    val displayName: String = "",
    /** Anonyme Identität: die eigene Nummer wird nicht übertragen. */
    val isGhost: Boolean = false,
)

/** Die Box ist von hier aus nicht im lokalen Netz erreichbar. */
class NotLocalException(val host: String) : IOException("$host is not in the local network")

/** Anzeigeformate rund ums Gespräch. */
object PhoneFormat {
    /** Gesprächsdauer als m:ss oder h:mm:ss. */
    fun duration(ms: Long): String {
        val s = (ms / 1000).coerceAtLeast(0)
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }
}
