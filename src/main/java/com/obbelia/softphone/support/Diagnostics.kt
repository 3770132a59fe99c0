/*
 * Builds a plain-text support report tagged with a random support ID. It holds the app and Android
 * versions, the device, the configured route, the state of incoming-call reachability and the VPN,
 * and then the settings map exactly as passed in. writeZip stores that text as report.txt in a zip
 * in the cache directory, named after the ID, in the form ReportProvider accepts.
 */
package com.obbelia.softphone.support

import android.content.Context
import android.os.Build
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.phone.IncomingCallService
import com.obbelia.softphone.phone.Reachability
import com.obbelia.softphone.phone.RouterVpn
import java.io.File
import java.security.SecureRandom
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Der Diagnosebericht für den Support. */
object Diagnostics {
    class Report(val supportId: String, val text: String)

    private const val ID_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    /** App- und Android-Version, Route, Erreichbarkeit und die (schon maskierten) Einstellungen. */
    fun build(context: Context, settings: Map<String, String>): Report {
        val random = SecureRandom()
        // Eight characters drawn with SecureRandom from 32 symbols give 32^8 = 2^40 possible IDs.
        val supportId = (1..8).map { ID_CHARS[random.nextInt(ID_CHARS.length)] }.joinToString("")
        // A failed lookup or a null versionName both yield an empty version string.
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()
        val ready = IncomingCallService.ready.value
        val text = buildString {
            appendLine("Support-ID: $supportId")
            appendLine("App: $version")
            appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}")
            // The stored settings are loaded fresh on each build; with no phone config the line
            // reads "-".
            appendLine("Route: ${SettingsStore(context).load().phoneConfig()?.route ?: "-"}")
            appendLine("Incoming: ${ready ?: "-"}, trouble: ${Reachability.trouble(ready) ?: "-"}")
            appendLine("VPN: ${if (RouterVpn.status.value.running) "running" else "off"}")
            appendLine()
            settings.forEach { (key, value) -> appendLine("$key = $value") }
        }
        return Report(supportId, text)
    }

    /** Schreibt den Bericht als report.txt in ein Zip im Cache der App. */
    fun writeZip(context: Context, report: Report): File {
        // The diagnose-<id>.zip name matches the prefix and suffix check in ReportProvider.fileOf,
        // and a report with the same ID overwrites the earlier file.
        val file = File(context.cacheDir, "diagnose-${report.supportId}.zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("report.txt"))
            zip.write(report.text.toByteArray())
            zip.closeEntry()
        }
        return file
    }
}
