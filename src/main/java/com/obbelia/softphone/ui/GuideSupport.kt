package com.obbelia.softphone.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.obbelia.softphone.R
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.phone.SipSecurity

/** Die Abschnitte von [GuideScreen]. */
sealed class GuideSection(val heading: Int, val body: Int) {
    object Internet : GuideSection(R.string.guide_internet_heading, R.string.guide_internet_body)
    object Microsoft : GuideSection(R.string.guide_microsoft_heading, R.string.guide_microsoft_body)
    object Apps : GuideSection(R.string.guide_apps_heading, R.string.guide_apps_body)
    object SipTest : GuideSection(R.string.guide_sip_test_heading, R.string.guide_sip_test_body)
    object Test : GuideSection(R.string.guide_test_heading, R.string.guide_test_body)
}

/** Die Abschnitte in ihrer Reihenfolge. */
val GuideSections: List<GuideSection> = listOf(
    GuideSection.Internet, GuideSection.Microsoft, GuideSection.Apps, GuideSection.SipTest, GuideSection.Test
)

/** Öffnet einen leeren E-Mail-Entwurf. */
fun sendMail(context: Context) {
    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
}

object SipTestSetup {
    /**
     * Trägt die Box als SIP-Server und [user] als SIP-Benutzer ein (leer bleibt der bisherige,
     * das Kennwort bleibt); ohne Box-Adresse scheitert es.
     */
    fun importTestConfig(context: Context, user: String) {
        val store = SettingsStore(context)
        val s = store.load()
        check(s.hasBox && !s.isDemo) { "keine Box-Adresse" }
        store.save(s.copy(sipServer = s.boxHost, sipUser = user.ifBlank { s.sipUser }, sipSecure = !SipSecurity.isHomeServer(s.boxHost)))
    }
}

/** Startet die App [packageName]; ist sie nicht installiert, nur der Hinweis [missingText]. */
fun openApp(context: Context, packageName: String, okText: Int, missingText: Int) {
    val launch = context.packageManager.getLaunchIntentForPackage(packageName)
    if (launch != null) context.startActivity(launch)
    Toast.makeText(context, if (launch != null) okText else missingText, Toast.LENGTH_SHORT).show()
}

/** Öffnet [marketUri] im App-Store, ohne Store [webUri] im Browser. */
fun openApp(context: Context, marketUri: String, webUri: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUri)))
    }
}

/** Öffnet die Store-Seite der App [id]. */
fun openAppById(context: Context, id: String, okText: Int, missingText: Int) {
    val text = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        okText
    } catch (e: ActivityNotFoundException) {
        missingText
    }
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** Die Apps, die der Guide empfiehlt. */
object RecommendedApps {
    const val SIP_PACKAGE = "org.linphone"
    const val VPN_PACKAGE = "com.wireguard.android"
}

/** Store-Seite dieser App. */
object StoreLinks {
    const val PLAY_STORE_MARKET = "market://details?id=com.obbelia.softphone"
    const val PLAY_STORE_WEB = "https://play.google.com/store/apps/details?id=com.obbelia.softphone"
}

object GuideProgress {
    /** Der Guide wurde mit „Fertig“ abgeschlossen. */
    var guideCompleted = false
}
