package com.obbelia.softphone.ui

import androidx.compose.runtime.Composable

/** Schritt-für-Schritt-Anleitung für ein SIP-Konto auf der Box. */
@Composable
fun SipGuide(host: String, user: String, onApply: (String, String) -> Unit, onClose: () -> Unit) {
    TODO("settings page")
}

/** Schritt-für-Schritt-Anleitung für das VPN zur Box. */
@Composable
fun VpnGuide(host: String, onClose: () -> Unit) {
    TODO("settings page")
}
