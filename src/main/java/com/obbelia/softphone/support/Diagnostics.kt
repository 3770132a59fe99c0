package com.obbelia.softphone.support

import android.content.Context
import java.io.File

/** Der Diagnosebericht für den Support. */
object Diagnostics {
    class Report(val supportId: String, val text: String)

    fun build(context: Context, settings: Map<String, String>): Report = TODO("support")

    fun writeZip(context: Context, report: Report): File = TODO("support")
}
