package com.obbelia.softphone.voice

/** Was ein Feld erwartet, in das gesprochen wird. */
enum class VoiceKind { TEXT, NUMBER, FAX_NUMBER, EMAIL }
