package com.obbelia.softphone.phone

/**
 * Die Verbindung eines Gesprächs auf einer Route (Demo, CAPI, SIP). [PhoneManager] ruft [run] auf
 * einem eigenen Thread auf; die übrigen Aufrufe kommen von der Oberfläche.
 */
interface CallLeg {
    /** Führt das Gespräch bis zu seinem Ende und meldet den Verlauf über [events]. */
    fun run(events: CallEvents)

    /** Legt auf; [run] kehrt danach bald zurück. */
    fun hangup()

    /** Sendet eine Wahltaste im Gespräch. */
    fun dtmf(digit: Char) {}

    /** Nimmt einen ankommenden Ruf an. */
    fun accept() {}

    /** Weist einen ankommenden Ruf ab. */
    fun decline() {}
}

/** Was eine [CallLeg] an [PhoneManager] meldet. */
interface CallEvents {
    fun phase(phase: CallPhase)

    /** Das Gespräch ist verschlüsselt (SRTP). */
    fun secure(on: Boolean)

    /** Das Gespräch ist zu Ende; [code] ist der SIP-Status oder die CAPI-Info. */
    fun end(reason: EndReason, code: Int = 0)

    /** Mikrofon und Hörer, beim ersten Aufruf geöffnet. */
    fun audio(): VoiceAudio
}
