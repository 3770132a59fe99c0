package com.obbelia.softphone.data

import android.content.Context

import com.obbelia.softphone.R
import com.obbelia.softphone.capi.CapiException

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Übersetzt einen Fehler in einen Text für den Nutzer.
 */
fun Context.errorText(e: Throwable): String = when (e) {
    is UserTextException -> e.localized(this)
    is CapiException -> e.localized(this)
    is UnknownHostException -> getString(R.string.err_unknown_host)
    is SocketTimeoutException, is ConnectException, is NoRouteToHostException -> getString(R.string.err_no_connection)
    // Sonst: Klassenname des Fehlers im Text
    else -> getString(R.string.err_other, e.javaClass.simpleName)
}
