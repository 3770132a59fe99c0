package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.support.Diagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Writes the report archive off the main thread, mails it to support and clears the shown report.
internal class ShareReport(
    private val context: Context,
    private val report: Diagnostics.Report,
    private val reportState: MutableState<Diagnostics.Report?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val file = withContext(Dispatchers.IO) {
            Diagnostics.writeZip(context.applicationContext, report)
        }
        mailSupport(context, report.supportId, file)
        reportState.value = null
    }
}
