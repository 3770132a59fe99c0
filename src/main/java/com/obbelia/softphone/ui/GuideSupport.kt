package com.obbelia.softphone.ui

import android.content.Context

/** Die Abschnitte von [GuideScreen]. */
sealed class GuideSection(val heading: Int, val body: Int) {
    object Internet : GuideSection(0, 0)
    object Microsoft : GuideSection(0, 0)
    object Apps : GuideSection(0, 0)
    object SipTest : GuideSection(0, 0)
    object Test : GuideSection(0, 0)
}

val GuideSections: List<GuideSection> = emptyList()

fun sendMail(context: Context) {
    TODO("guide")
}

object SipTestSetup {
    fun importTestConfig(context: Context) {
        TODO("guide")
    }
}

fun openApp(context: Context, packageName: String, okText: Int, missingText: Int) {
    TODO("guide")
}

fun openApp(context: Context, marketUri: String, webUri: String) {
    TODO("guide")
}

fun openAppById(context: Context, id: String, okText: Int, missingText: Int) {
    TODO("guide")
}

object PackageInstaller {
    const val SIP_PACKAGE = ""
    const val VPN_PRODUCT_ID = ""
}

object PairingLinks {
    const val PLAY_STORE_MARKET = ""
    const val PLAY_STORE_WEB = ""
}

object Note {
    var guideCompleted = false
}
