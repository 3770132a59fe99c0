package com.obbelia.softphone.phone

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Das VPN zur Box: ob es läuft, und die VPN-App öffnen oder installieren. */
object RouterVpn {
    data class Status(val running: Boolean = false)

    private val mutableStatus = MutableStateFlow(Status())
    val status: StateFlow<Status> = mutableStatus

    fun watch(context: Context) {}

    fun installed(context: Context): Boolean = TODO("settings page")

    fun open(context: Context) {
        TODO("settings page")
    }

    fun install(context: Context) {
        TODO("settings page")
    }

    fun forgetBuiltInTunnel(context: Context) {}
}
