package com.obbelia.softphone.phone

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.widget.Toast
import com.obbelia.softphone.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Das VPN zur Box: ob es läuft, und die VPN-App öffnen oder installieren. */
object RouterVpn {
    data class Status(val running: Boolean = false)

    /** Die VPN-App, mit der sich das Handy mit dem VPN der Fritz!Box verbindet (WireGuard). */
    private const val VPN_PACKAGE = "com.wireguard.android"

    private val mutableStatus = MutableStateFlow(Status())
    val status: StateFlow<Status> = mutableStatus

    /** Die VPN-Netze, die gerade oben sind. */
    private val vpnNetworks = mutableSetOf<Network>()
    private var watched: Context? = null

    /** Folgt den VPN-Netzen des Geräts; läuft eines, ist [status] running. Einmal je App. */
    fun watch(context: Context) {
        val app = context.applicationContext
        synchronized(vpnNetworks) {
            if (watched === app) return
            watched = app
        }
        val manager = app.getSystemService(ConnectivityManager::class.java) ?: return
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        manager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = update { vpnNetworks.add(network) }
            override fun onLost(network: Network) = update { vpnNetworks.remove(network) }
        })
    }

    private fun update(change: () -> Unit) {
        synchronized(vpnNetworks) {
            change()
            mutableStatus.value = Status(vpnNetworks.isNotEmpty())
        }
    }

    fun installed(context: Context): Boolean =
        runCatching { context.packageManager.getPackageInfo(VPN_PACKAGE, 0) }.isSuccess

    /** Startet die VPN-App; fehlt sie, sagt das ein Toast. */
    fun open(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(VPN_PACKAGE)
        if (launch == null) {
            Toast.makeText(context, R.string.vpn_app_not_installed, Toast.LENGTH_LONG).show()
            return
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Die Store-Seite der VPN-App; ohne Store-App die Webseite. */
    fun install(context: Context) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$VPN_PACKAGE"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$VPN_PACKAGE"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    /** Löscht, was eine frühere Version für einen selbst eingerichteten Tunnel gespeichert hat. */
    fun forgetBuiltInTunnel(context: Context) {
        context.applicationContext.deleteSharedPreferences("builtin_tunnel")
    }
}
