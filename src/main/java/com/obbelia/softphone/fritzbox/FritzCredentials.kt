package com.obbelia.softphone.fritzbox

/** Address and login of the box's TR-064 interface. */
data class FritzCredentials(
    val host: String,
    val user: String,
    val password: String,
)
