package com.obbelia.softphone.phone

/** Wie der Dienst für ankommende Rufe gerade steht. */
enum class ReadyState { OFF, STARTING, REGISTERED, LISTENING, AUTH, NO_SERVER, TLS, HOME_NO_TLS, NOT_LOCAL, ERROR }

/** Was der Hinweisbalken zeigt, siehe [Reachability]. */
enum class Trouble { LOGIN, NO_SERVER, TLS, HOME_NO_TLS }
